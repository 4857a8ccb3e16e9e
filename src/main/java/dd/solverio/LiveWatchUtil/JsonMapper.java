/*
 * Provides one shared Jackson ObjectMapper for the app. Unknown JSON properties and invalid
 * subtypes are ignored during deserialization rather than raising errors.
 */
package dd.solverio.LiveWatchUtil;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonMapper {

    /**
     * The constant object MAPPER.
     */
    public static final ObjectMapper MAPPER;

    static {

        MAPPER = new ObjectMapper();

        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        MAPPER.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);

    }

}
