/*
 * Mutable pair of ints whose two fields can be reassigned in place.
 */
package com.dramebex.smartmusic.view

data class IntPair(public var first: Int, var second: Int)
