/*
 * Callback contract that receives the adapter position of a clicked item.
 */
package com.garrolor.simplescana.adapters

interface OnItemClickListener {
        fun onClick(adapterPosition: Int)
    }
