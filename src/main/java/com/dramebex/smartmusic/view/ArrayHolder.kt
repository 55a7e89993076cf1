package com.dramebex.smartmusic.view

/**
 * Keeps the given array as its elements; T : Any rules out null elements.
 */
class ArrayHolder<T : Any>(val elements : Array<T>)
