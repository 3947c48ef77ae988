package account

/**
 * The server-side services the app talks to; ServerLocator.server hands out the one instance.
 */
interface Services {
    /**
     * Each property hands out one service. Callers reach them through ServerLocator.server.
     */
    val accountService: AccountApi
    val productService: ProductService
    val configService: ConfigService
}
