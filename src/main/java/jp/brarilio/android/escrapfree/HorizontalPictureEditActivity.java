/*
 * A PictureEditActivity subclass that adds nothing and inherits all behaviour unchanged.
 */
package jp.brarilio.android.escrapfree;

public class HorizontalPictureEditActivity 
    extends PictureEditActivity {
}
