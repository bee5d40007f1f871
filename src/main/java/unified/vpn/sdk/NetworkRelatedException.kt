/*
 * A VpnException subtype, so any handler for VpnException also catches it.
 */
package unified.vpn.sdk

class NetworkRelatedException(message: String) : VpnException(message)
