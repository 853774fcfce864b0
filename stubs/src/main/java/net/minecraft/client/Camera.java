// Stand-in for Minecraft's Camera: the local player's eye position and view basis, field of view 70.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f forward = new Vector3f(0, 0, 1);
    private final Vector3f left = new Vector3f(1, 0, 0);
    private final Vector3f up = new Vector3f(0, 1, 0);

    // Yaw 0 looks south (+z), pitch 90 looks down.
    public void setup(Entity entity) {
        // Eye height is fixed at 1.62, whereas the game's camera uses the entity's own eye height,
        // smoothed between ticks.
        position = new Vec3(entity.position().x, entity.position().y + 1.62, entity.position().z);
        double yaw = Math.toRadians(entity.getYRot());
        double pitch = Math.toRadians(entity.getXRot());
        forward.set((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
        left.set((float) Math.cos(yaw), 0, (float) Math.sin(yaw));
        forward.cross(left, up);
    }

    public Vec3 position() {
        return position;
    }

    public Vector3fc forwardVector() {
        return forward;
    }

    public Vector3fc leftVector() {
        return left;
    }

    public Vector3fc upVector() {
        return up;
    }

    public float getFov() {
        return 70.0F;
    }
}
