package unified.vpn.sdk

/**
 * Gives the caller's access token; an empty one means there is none.
 */
fun interface AccessTokenProvider {
    /**
     * An empty string stands for no access token.
     */
    fun provide(): String
}
