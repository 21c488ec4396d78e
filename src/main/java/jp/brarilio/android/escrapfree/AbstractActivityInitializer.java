/*
 * Holds the Context given at construction and returns it from getContext;
 * AbstractBaseActivity.onCreate calls start() on the instance a subclass returns from
 * getInitializer, so run() executes on a separate thread.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;

/**
 * Activityの初期化クラスの親クラス.
 * Activity#onCreate()の重い処理を別スレッドに切り出すためのThreadクラス.
 * run()にonCreate()での重い処理を記述し、onCreate()のthread.start()で実行する。
 * Activity側ではgetInitalizer()のオーバライドで対象のActivityInitializerクラスを渡す.
 * AbstractBaseActivity#onCreate()の実行は拡張クラスでsuper.onCreate()を呼び出すこと。
 * onCreate()からの Activity#getIntent()等の呼び出しはこのクラス生成時の引数に渡すこと、
 * コンストラクタの引数はActivityの生成時に固定的になるので getParent(), getIntent(), ... など自由に使用できない。
 */
public class AbstractActivityInitializer extends Thread {
    /**
     * Assigned only in the constructor, so the value is visible to run() on the worker thread
     * through Thread.start().
     */
    private Context context;

    public AbstractActivityInitializer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
