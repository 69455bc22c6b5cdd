/*
 * Lets the SDK show its pages inside its caller's UI: pages take their Context from getContext and
 * are placed through showPage or replacePage.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * What the SDK's caller hands in: its Context, and the place where the SDK's pages are shown.
 */
public interface SdkHost {

    Context getContext();

    /** Shows page. */
    void showPage(View page, Bundle args);

    /** Shows page in place of the page that is shown now. */
    void replacePage(View page, Bundle args);

}
