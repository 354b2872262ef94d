// Stand-in for the Code Corp Cortex decoder SDK: the codewords of a decode (only passed through by the app).
package com.codecorp.util;

public class Codewords {
}
