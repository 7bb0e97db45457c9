package de.mirorix.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.application.AppProperties;

import java.util.List;

/**
 * Writes a comment on a tour or POI: an optional title and the text, sent through the retained
 * CommentBackendFragment.
 * <p>
 * Opened by the "add comment" link of the detail pages, "addcomment://CATEGORYID/OBJECTID", given
 * as the intent's data, e.g. {@code new Intent(activity, CommentActivity.class).setData(Uri.parse(link))},
 * started for the result AppProperties.NEW_COMMENT_REQUEST. After sending it returns RESULT_OK
 * with FORCE_REFRESH, so that the details are loaded again with the new comment.
 */
public class CommentActivity extends ActionBarActivity implements ICommentActionListener {

    private static final String BACKEND_TAG = "commentBackend";

    private String mObjectId;
    private String mCategoryId;
    private EditText mTitleEdit;
    private EditText mTextEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        setTitle(R.string.Kommentar_schreiben);

        Uri link = getIntent().getData();
        if (link != null) {
            mCategoryId = link.getHost();
            List<String> segments = link.getPathSegments();
            mObjectId = segments.isEmpty() ? null : segments.get(0);
        }
        // Without an object there is nothing to comment on, so the screen closes before the layout
        // is wired up.
        if (mObjectId == null) {
            finish();
            return;
        }
        // The text "null" and "" both count as no category, so Comment.hasCategory is false for
        // them.
        if ("null".equals(mCategoryId) || (mCategoryId != null && mCategoryId.length() == 0)) {
            mCategoryId = null;
        }

        mTitleEdit = (EditText) findViewById(R.id.comment_activity_title);
        mTextEdit = (EditText) findViewById(R.id.comment_activity_text);
        findViewById(R.id.comment_activity_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // After a rotation the retained backend is still attached. Adding it only when it is
        // absent keeps a single backend.
        if (getSupportFragmentManager().findFragmentByTag(BACKEND_TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(new CommentBackendFragment(), BACKEND_TAG).commit();
        }
    }

    private void send() {
        String title = mTitleEdit.getText().toString().trim();
        // An empty title is sent as null. The text is trimmed but still sent when it is empty.
        Comment comment = new Comment(mObjectId, mCategoryId, title.length() > 0 ? title : null,
                mTextEdit.getText().toString().trim());
        CommentBackendFragment backend = (CommentBackendFragment) getSupportFragmentManager().findFragmentByTag(BACKEND_TAG);
        // Without the backend, the click sends nothing.
        if (backend != null) {
            backend.createNewComment(comment);
        }
    }

    @Override
    public void onCommentCreationSucceeded() {
        Toast.makeText(this, CommunityMessage.COMMENT_SUCCESS.getResourceIdentifier(), Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK, new Intent().putExtra(AppProperties.FORCE_REFRESH_KEY, true));
        finish();
    }

    @Override
    public void onMessageOccurred(ApiRequestTask.IMessage message) {
        if (message != null) {
            Toast.makeText(this, message.getResourceIdentifier(), Toast.LENGTH_LONG).show();
        }
    }
}
