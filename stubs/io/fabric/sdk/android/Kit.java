// Stand-in for Kit of Fabric's SDK (served by no registry): the base of the kits Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
