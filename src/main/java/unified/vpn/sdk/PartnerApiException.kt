package unified.vpn.sdk

/**
 * code is the HTTP status of the failed call.
 */
class PartnerApiException(val code: Int, message: String) : VpnException(message)
