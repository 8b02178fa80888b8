// Stand-in for Minecraft's CubeListBuilder: takes a part's boxes, which nothing draws here, so none are kept.
package net.minecraft.client.model.geom.builders;

public final class CubeListBuilder {
    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return this;
    }
}
