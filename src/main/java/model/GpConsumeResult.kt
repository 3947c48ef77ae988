package model

/**
 * consumeState: 0 consumed, -1 failed, -2 not found; purchaseInfo is the purchase JSON text.
 */
class GpConsumeResult(val consumeState: Int, val purchaseInfo: String)
