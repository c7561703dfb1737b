package brk.angrygames.angryblack.component.playcomponent;

/**
 * Set as a Box2D body's user data, so that collision code can tell bodies apart by type.
 */
public class B2BodyUserData {
    /**
     * Trees set 3, as ComponentsTest checks for every tree type.
     */
    public int type;

    public B2BodyUserData(int type) {
        this.type = type;
    }
}
