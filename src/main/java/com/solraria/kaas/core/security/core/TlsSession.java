/*
 * Describes a TLS session as an immutable value made of a lifecycle state plus an alert level and
 * an alert description. Three nested enums each store an int code. Their fromCode methods map ints
 * back to constants by scanning values() in declaration order and fall back to a default constant
 * when nothing matches. of is the only way to build a session, since the constructor is private.
 * equals, hashCode and toString all derive from the three fields, and toString adds the alert
 * details only when the state is CLOSED.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * TLS session class
 */
public final class TlsSession {

    /**
     * Lifecycle states with codes 1 to 3; these codes are used by getCode and fromCode, not the
     * ordinal.
     */
    public enum SessionState {

        OPEN(1),
        HANDSHAKE_ON_GOING(2),
        CLOSED(3);

        /**
         * Stored boxed but unboxed by getCode; every constant passes a literal, so the unboxing
         * never meets null.
         */
        private Integer code;

        SessionState(Integer code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        /**
         * Return a state from int
         */
        public static SessionState fromCode(int code) {
            SessionState[] sstates = SessionState.values();
            for (SessionState sstate : sstates) {
                if (sstate.getCode() == code) {
                    return sstate;
                }
            }

            // Any unmatched code, such as 0 or 4, yields CLOSED, so this method never returns null
            // or throws.
            return CLOSED;
        }

        @Override
        public final String toString() {
            // Looks this constant up again by its own code; because the three codes are distinct,
            // the lookup returns this same constant.
            switch (SessionState.fromCode(this.code)) {
                case OPEN:
                    return "Open";
                case CLOSED:
                    return "Closed";
                case HANDSHAKE_ON_GOING:
                    return "Handshake on going";
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * Alert severity; NO_LEVEL with -1 also serves as the result for codes that match nothing.
     */
    public enum AlertLevel {

        WARNING(1),
        FATAL(2),
        NO_LEVEL(-1);

        private Integer code;

        AlertLevel(Integer code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        /**
         * Return an alert level from int
         */
        public static AlertLevel fromCode(int code) {
            AlertLevel[] alertLevels = AlertLevel.values();
            for (AlertLevel al : alertLevels) {
                if (al.getCode() == code) {
                    return al;
                }
            }

            // Example: fromCode(2) returns FATAL, while fromCode(3) or fromCode(0) returns
            // NO_LEVEL.
            return NO_LEVEL;
        }

        @Override
        public final String toString() {
            switch (AlertLevel.fromCode(this.code)) {
                case WARNING:
                    return "Warning";
                case FATAL:
                    return "Fatal";
                case NO_LEVEL:
                    return "No level";
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * The alert level and description are only read by toString when state is CLOSED. For other
     * states they may be null without toString or equals failing.
     */
    private final SessionState state;
    private final AlertLevel alertLevel;
    private final AlertDescription alertDescription;

    /**
     * Stores the arguments as given, with no null checks and no check that the alert fields fit
     * the state.
     */
    private TlsSession(SessionState state, AlertLevel alertLevel, AlertDescription alertDescription) {
        this.state = state;
        this.alertLevel = alertLevel;
        this.alertDescription = alertDescription;
    }

    public final SessionState getState() {
        return this.state;
    }

    public final AlertDescription getAlertDescription() {
        return this.alertDescription;
    }

    public final AlertLevel getAlertLevel() {
        return this.alertLevel;
    }

    /**
     * Generate a session Code
     */
    public static TlsSession of(SessionState state, AlertLevel alertLevel, AlertDescription alertDescription) {
        // Any combination is accepted, for example an OPEN state paired with a FATAL level.
        return new TlsSession(state, alertLevel, alertDescription);
    }

    /**
     * TLS alert descriptions
     */
    public enum AlertDescription {

        /**
         * Codes are sparse and not contiguous, so fromCode matches by value rather than by index;
         * NO_DESCRIPTION with -1 is the fallback.
         */
        CLOSE_NOTIFY(0),
        UNEXPECTED_MESSAGE(10),
        BAD_RECORD_MAC(20),
        DECRYPTION_FAILED(21),
        RECORD_OVERFLOW(22),
        DECOMPRESSION_FAILURE(30),
        HANDSHAKE_FAILURE(40),
        NO_CERTIFICATE(41),
        BAD_CERTIFICATE(42),
        UNSUPPORTED_CERTIFICATE(43),
        CERTIFICATE_REVOKED(44),
        CERTIFICATE_EXPIRED(45),
        CERTIFICATE_UNKNOWN(46),
        ILLEGAL_PARAMETER(47),
        UNKNOWN_CA(48),
        ACCESS_DENIED(49),
        DECODE_ERROR(50),
        DECRYPT_ERROR(51),
        EXPORT_RESTRICTION(60),
        PROTOCOL_VERSION(70),
        INSUFFICIENT_SECURITY(71),
        INTERNAL_ERROR(80),
        USER_CANCELLED(90),
        NO_RENEGOTIATION(100),
        NO_DESCRIPTION(-1);

        private Integer code;

        AlertDescription(Integer code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        /**
         * Return an alert description from int
         */
        public static AlertDescription fromCode(int code) {
            // Linear scan over all 25 constants: fromCode(45) returns CERTIFICATE_EXPIRED, while
            // fromCode(7) matches none and returns NO_DESCRIPTION.
            AlertDescription[] alerts = AlertDescription.values();
            for (AlertDescription text : alerts) {
                if (text.getCode() == code) {
                    return text;
                }
            }

            return NO_DESCRIPTION;
        }

        @Override
        public final String toString() {
            // Uses the same self-lookup as the other enums; each constant maps to a sentence-case
            // label, for example UNKNOWN_CA gives "Unknown ca".
            switch (AlertDescription.fromCode(this.code)) {
                case CLOSE_NOTIFY:
                    return "Close notify";
                case UNEXPECTED_MESSAGE:
                    return "Unexpected message";
                case BAD_RECORD_MAC:
                    return "Bad record mac";
                case DECRYPTION_FAILED:
                    return "Decryption failed";
                case RECORD_OVERFLOW:
                    return "Record overflow";
                case DECOMPRESSION_FAILURE:
                    return "Decompression failure";
                case HANDSHAKE_FAILURE:
                    return "Handshake failure";
                case NO_CERTIFICATE:
                    return "No certificate";
                case BAD_CERTIFICATE:
                    return "Bad certificate";
                case UNSUPPORTED_CERTIFICATE:
                    return "Unsupported certificate";
                case CERTIFICATE_REVOKED:
                    return "Certificate revoked";
                case CERTIFICATE_EXPIRED:
                    return "Certificate expired";
                case CERTIFICATE_UNKNOWN:
                    return "Certificate unknown";
                case ILLEGAL_PARAMETER:
                    return "Illegal parameter";
                case UNKNOWN_CA:
                    return "Unknown ca";
                case ACCESS_DENIED:
                    return "Access denied";
                case DECODE_ERROR:
                    return "Decode error";
                case DECRYPT_ERROR:
                    return "Decrypt error";
                case EXPORT_RESTRICTION:
                    return "Export restriction";
                case PROTOCOL_VERSION:
                    return "Protocol version";
                case INSUFFICIENT_SECURITY:
                    return "Insufficient security";
                case INTERNAL_ERROR:
                    return "Internal error";
                case USER_CANCELLED:
                    return "User cancelled";
                case NO_RENEGOTIATION:
                    return "No renegotiation";
                case NO_DESCRIPTION:
                    return "No description";
                default:
                    return "Unknown";
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TlsSession that = (TlsSession) obj;
        // Objects.equals treats two null alert fields as equal, and enum constants compare by
        // identity, so sessions built from the same three values are equal.
        return Objects.equals(state, that.state) &&
                Objects.equals(alertLevel, that.alertLevel) &&
                Objects.equals(alertDescription, that.alertDescription);
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts null fields, so sessions with null alerts still hash consistently
        // with equals.
        return Objects.hash(state, alertLevel, alertDescription);
    }

    @Override
    public final String toString() {
        // Example: an OPEN session yields "TLS session state : Open" and nothing more.
        String ret = String.format("TLS session state : %s", state.toString());

        // Example: CLOSED with FATAL and HANDSHAKE_FAILURE yields "TLS session state : Closed -
        // Alert level: Fatal - Alert description: Handshake failure".
        if (SessionState.CLOSED.equals(this.state)) {
            ret = String.format("%s - Alert level: %s - Alert description: %s", ret, alertLevel.toString(),
                    alertDescription.toString());
        }

        return ret;
    }

}
