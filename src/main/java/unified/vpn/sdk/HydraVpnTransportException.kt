package unified.vpn.sdk

/**
 * Exception class which is used to contain [VpnException]
 * for [HydraTransport]
 *
 */
class HydraVpnTransportException : VpnTransportException {

    /**
     * Constructor
     *
     * @param transportErrors [VpnException.getTransportErrors]
     * @param code [VpnException.getCode]
     * @param message [VpnException.getMessage]
     */
    internal constructor(code: Int, message: String, transportErrors: String) : super(code, message, transportErrors)

    /**
     * Constructor
     *
     * @param code [VpnException.getCode]
     * @param message [VpnException.getMessage]
     */
    internal constructor(code: Int, message: String) : super(code, message)

    /**
     * Constructor
     *
     * @param cause exception to wrap
     * @param code [VpnException.getCode]
     */
    internal constructor(code: Int, cause: Throwable) : super(code, cause)

    /**
     * HYDRA_DCN_MIN and HYDRA_DCN_MAX bound the disconnect-reason codes 190..196, so MIN equals
     * SRV_SWITCH and MAX equals BLOCKED_AUTH. HYDRA_CONFIG_MALFORMED is CONFIGURATION offset by
     * 256, giving 436, so it never collides with the 180..196 range. UNKNOWN is negative and sits
     * outside all of them.
     */
    companion object {
        /** @hide */
        const val HYDRA_ERROR_UNKNOWN = -100

        /** @hide */
        const val HYDRA_ERROR_CONFIGURATION = 180

        /** @hide */
        const val HYDRA_ERROR_BROKEN = 181

        /** @hide */
        const val HYDRA_ERROR_CONNECT = 182

        /** @hide */
        const val HYDRA_ERROR_INTERNAL = 183

        /** @hide */
        const val HYDRA_ERROR_SERVER_AUTH = 184

        /** @hide */
        const val HYDRA_ERROR_CANT_SEND = 185

        /** @hide */
        const val HYDRA_ERROR_TIME_SKEW = 186

        /** @hide */
        const val HYDRA_DCN_MIN = 190

        /** @hide */
        const val HYDRA_DCN_SRV_SWITCH = 190

        /** @hide */
        const val HYDRA_DCN_BLOCKED_BW = 191

        /** @hide */
        const val HYDRA_DCN_BLOCKED_ABUSE = 192

        /** @hide */
        const val HYDRA_DCN_BLOCKED_MALWARE = 193

        /** @hide */
        const val HYDRA_DCN_BLOCKED_MISC = 194

        /** @hide */
        const val HYDRA_DCN_REQ_BY_CLIAPP = 195

        /** @hide */
        const val HYDRA_DCN_BLOCKED_AUTH = 196

        /** @hide */
        const val HYDRA_DCN_MAX = 196

        /** @hide */
        const val HYDRA_NOTIFY_AUTH_OK = 100

        /** @hide */
        const val HYDRA_CONFIG_MALFORMED = HYDRA_ERROR_CONFIGURATION + 256
    }
}
