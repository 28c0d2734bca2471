// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit;

public class Location implements Cloneable {

    /**
     * In this stub the coordinates are final and there is no yaw or pitch. Bukkit's Location has
     * setters and both angles.
     */
    private final World world;
    private final double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
