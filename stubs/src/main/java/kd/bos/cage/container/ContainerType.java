// Stand-in for the cage's resource types.
package kd.bos.cage.container;

public enum ContainerType {
    cpu, mem
}
