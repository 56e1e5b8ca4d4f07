/*
 * Both functions call the loader and take the loader's current retry delay when enabled is true,
 * otherwise linkedKey, as the delay.
 */
package ads.flow

suspend fun loadState(loader: AdLoader, linkedKey: Int, enabled: Boolean): Pair<LoadState, Boolean> {
    val state: LoadState = try {
        loader.load(enabled) as LoadState
    } catch (e: Throwable) {
        // Any throwable becomes a LoadFailure.
        val delay = if (enabled) loader.retryDelay().current() else linkedKey
        LoadFailure(delay, e)
    }
    return Pair(state, enabled)
}

suspend fun loadOutcome(loader: AdLoader, linkedKey: Int, enabled: Boolean): LoadOutcome {
    val value = loader.load()
    val delay = if (enabled) loader.retryDelay().current() else linkedKey
    // A null value records hash 0.
    return LoadOutcome(value, value?.hashCode() ?: 0, delay)
}
