// Stand-in for TC4 Modern's spa block: carries a SpaEntity.
package dev.dalmetec.tc4modern;

public class SpaBlock extends Content.TileBlock {
    SpaBlock() { super(SpaEntity::new); }
}
