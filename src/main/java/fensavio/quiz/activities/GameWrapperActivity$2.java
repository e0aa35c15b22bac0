package fensavio.quiz.activities;

import android.content.Context;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.android.gms.analytics.f;

import fensavio.quiz.QuizUtils;

/**
 * Receives the share outcome and sends one analytics event per outcome, with an empty label. Only
 * errors also show a dialog, built against the stored context.
 */
class GameWrapperActivity$2 implements FacebookCallback<Sharer.Result> {

    final GameWrapperActivity activity;
    final Context context;

    GameWrapperActivity$2(final GameWrapperActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess(final Sharer.Result result) {
        QuizUtils.getTracker().a(new f.a()
                .a("facebook").b("share completed")
                .c("").a());
    }

    @Override
    public void onCancel() {
        QuizUtils.getTracker().a(new f.a()
                .a("facebook").b("share canceled")
                .c("").a());
    }

    @Override
    public void onError(final FacebookException error) {
        QuizUtils.getTracker().a(new f.a()
                .a("facebook").b("share error")
                .c("").a());
        QuizUtils.showHtmlDialog("Facebook "
                + activity.getString(com.facebook.R.id.select_dialog_listview), "", context);
    }
}
