/*
 * A private, stateless function object that takes a string and does nothing with it.
 */
package com.dramebex.smartmusic.ui.result

private object NoOpStringLambda : (String) -> Unit {

    override fun invoke(it: String) {

    }
}
