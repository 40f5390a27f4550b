import javax.microedition.lcdui.Image;

/**
 * One picture of a skin, with its size.
 */
public final class SkinSprite {
    public Image image;
    public int width;
    public int height;

    public SkinSprite(Image image) {
        this.image = image;
        // Read once here, so image must not be null.
        width = image.getWidth();
        height = image.getHeight();
    }
}
