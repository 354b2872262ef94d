/*
 * Lets an activity expose its WindowHandler through a common type.
 */
package com.garrolor.simplescana.activities.common

interface WindowHandlerInterface {
    val windowHandler: WindowHandler
}
