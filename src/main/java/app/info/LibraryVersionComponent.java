/*
 * Creates components that add a HeartBeatResult to the set that HeartBeatInfoImpl collects.
 * component() fixes the version at the call. componentWithContext() declares a required Context
 * and works out the version when the container builds the component, by passing that Context to
 * the extractor.
 */
package app.info;

import android.content.Context;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

/**
 * 提供创建 {@link HeartBeatResult} 组件的静态工厂方法。
 */
public class LibraryVersionComponent {

    public static Component<?> component(String libraryName, String version) {
        return Component.intoSet(HeartBeatResult.create(libraryName, version), HeartBeatResult.class);
    }

    public static Component<?> componentWithContext(String libraryName, VersionExtractor<Context> extractor) {
        return Component.intoSetBuilder(HeartBeatResult.class)
                .add(Dependency.required(Context.class))
                .factory(container -> createFromContext(libraryName, extractor, container))
                .build();
    }

    /**
     * The raw VersionExtractor type lets the Context from the container be passed without a cast;
     * the extracted string becomes the version unchanged.
     */
    private static HeartBeatResult createFromContext(String libraryName, VersionExtractor extractor, ComponentContainer container) {
        return HeartBeatResult.create(libraryName, extractor.extract(container.get(Context.class)));
    }

    public interface VersionExtractor<T> {
        String extract(T input);
    }
}
