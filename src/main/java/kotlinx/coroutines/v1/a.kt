/*
 * Declares a single interface that has no members, in this package.
 */
package kotlinx.coroutines.v1

interface a
