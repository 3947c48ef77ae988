/*
 * Exposes three singleton objects as the Services implementations, each resolved lazily on first
 * access.
 */
package account

class ServiceContainer : Services {
    override val accountService: AccountApi by lazy { ServerManager }
    override val productService: ProductService by lazy { PurchaseRepository }
    override val configService: ConfigService by lazy { AppConfigRepository }
}
