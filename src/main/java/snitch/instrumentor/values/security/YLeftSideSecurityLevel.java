/*
 * A security level that can take in another level by writing code. The default method wraps that
 * write as a step that runs accept on whatever writer it is given and then hands the same writer
 * back.
 */
package snitch.instrumentor.values.security;

import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

public interface YLeftSideSecurityLevel extends YSecurityLevel {
    void accept(OmniWriter writer, YRightSideSecurityLevel securityLevel);

    default Writing<OmniWriter, OmniWriter> accept(YRightSideSecurityLevel securityLevel) {
        return writer -> {
            this.accept(writer, securityLevel);
            return writer;
        };
    }
}
