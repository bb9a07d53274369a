/*
 * Holds one sprite's frame, pose, palette, layer, mirroring and alignment, with negative defaults.
 */
package unnamed;

/**
 * Sprite state data container.
 */
public final class SpriteState {
  public int    frame        = -1;
  public int    pose         = 0;
  public int    paletteIndex = -2;
  public int    layer        = -1;   
  public boolean mirrored   = false;  
  public int    alignment = -1;
}
