// Stand-in for Realm's RealmObject: Realm's runtime is Android-native and cannot run here, so rows are kept in memory.
package io.realm;

public abstract class RealmObject {
}
