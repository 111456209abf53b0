// Stand-in for FML's IExtensionPoint: what a mod can hand the loader.
package net.neoforged.fml;

public interface IExtensionPoint {
}
