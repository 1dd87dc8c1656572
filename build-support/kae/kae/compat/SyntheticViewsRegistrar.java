/*
 * Registers the kotlin-android-extensions compiler components from the CompilerConfiguration that
 * is passed in. registerProjectComponents reads the enabled feature set and the experimental flag.
 * It then calls the plugin's own AndroidComponentRegistrar.Companion helpers for each part that is
 * switched on. Parcel extensions need both the flag and PARCELIZE; view extensions need only
 * VIEWS.
 */
package kae.compat;

import com.intellij.mock.MockProject;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.android.synthetic.AndroidExtensionsFeature;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Build helper: registers the kotlin-android-extensions synthetic views the way the plugin's own
 * registrar does, without the "no longer supported" error that it reports first since Kotlin 1.8.
 */
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        Set<AndroidExtensionsFeature> features = configuration.get(AndroidConfigurationKeys.INSTANCE.getFEATURES());
        // A configuration with no feature set enables every AndroidExtensionsFeature, so both
        // VIEWS and PARCELIZE are registered by default.
        if (features == null) {
            features = new HashSet<>(Arrays.asList(AndroidExtensionsFeature.values()));
        }
        // Boolean.TRUE.equals turns a missing experimental value into false instead of failing on
        // unboxing a null.
        boolean experimental = Boolean.TRUE.equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        if (experimental && features.contains(AndroidExtensionsFeature.PARCELIZE)) {
            AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
        }
        if (features.contains(AndroidExtensionsFeature.VIEWS)) {
            AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
        }
    }

    /**
     * Returning false declares that this registrar does not support K2.
     */
    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
