/*
 * A security level that can be turned into a label local, either a new one named by a supplier or
 * an existing one passed in.
 */
package snitch.instrumentor.values.security;

import java.util.function.Supplier;

import snitch.instrumentor.zwriters.OmniWriter;

public interface YRightSideSecurityLevel extends YSecurityLevel {
    YSecurityLabel toLabel(OmniWriter writer, Supplier<String> name);

    void toLabel(OmniWriter writer, YSecurityLabel label);
}
