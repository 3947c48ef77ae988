package account

/**
 * The error types the server answers; ServerApi passes these on as they are.
 */
object ServerErrorType {
    /**
     * The values must equal the server's strings exactly, because ServerApi passes them on without
     * translating them.
     */
    const val BAD_ACCOUNT = "bad_account"
    const val BAD_PASSWORD = "bad_password"
    const val ACCOUNT_LOCKED = "account_locked"
    const val ACCOUNT_OCCUPIED = "account_occupied"
    const val BAD_EMAIL = "bad_email"
    const val BAD_TOKEN = "bad_token"
    const val MONEY_DEFICIT = "money_deficit"
}
