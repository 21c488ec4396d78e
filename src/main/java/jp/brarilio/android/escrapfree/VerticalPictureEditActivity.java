package jp.brarilio.android.escrapfree;

/**
 * ピクチャー編集画面(縦モード)の制御を受け持つクラスです。
 * 
 */
public class VerticalPictureEditActivity extends PictureEditActivity {
}
