// Stand-in for Realm's io.realm.RealmConfiguration (see Realm.java). Configurations of the same name
// share one database (an in-memory one apart from the stored one). The modules' @RealmModule classes
// make the schema; with no module, any model class may be stored.
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RealmConfiguration {
    final String key;
    final boolean inMemory;
    final Set<Class<?>> classes = new HashSet<>();

    private RealmConfiguration(String name, boolean inMemory, List<Object> modules) {
        this.key = name + (inMemory ? " in memory" : "");
        this.inMemory = inMemory;
        for (Object module : modules) {
            classes.addAll(Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes()));
        }
    }

    public static class Builder {
        private String name = "default.realm";
        private boolean inMemory;
        private final List<Object> modules = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** The data lives in this process only, so no stored schema ever needs migrating. */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder inMemory() {
            inMemory = true;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            modules.add(baseModule);
            modules.addAll(Arrays.asList(additionalModules));
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, inMemory, modules);
        }
    }
}
