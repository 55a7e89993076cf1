package com.dramebex.smartmusic.view

/**
 * Keeps the vararg elements as an array; T : Any rules out null elements.
 */
class ArrayHolder<T : Any>(vararg val elements : T)
