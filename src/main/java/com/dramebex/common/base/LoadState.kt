/*
 * The four states a screen's load can report through BaseViewModel.loadState.
 */
package com.dramebex.common.base

enum class LoadState {
    Loading, Empty, Failed, Success
}
