/*
 * Shows one image item: a header image, vote counts, a favorite button, sharing, a menu action
 * that sets the image as wallpaper, and a paged comment list with an input box. The item comes in
 * through the arguments from newInstance, is read in onCreate, and is then used by the view setup
 * and onStart. Comment pages are loaded through loadComments. LoadMoreListener's loading flag is
 * set before each request and cleared in showComments, so a scroll to the bottom cannot start a
 * second load while one is pending. Loaded pages are added at the end of the list, and a comment
 * the user submits is added at the top. The header image load sets imageLoaded and refreshes the
 * menu, which reveals the wallpaper action.
 */
package org.syroto.daily.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.HttpUrl;
import com.umeng.a.b_2;

import de.greenrobot.event.EventBus;
import timber.log.Timber;
import org.syroto.daily.R;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.event.ItemVoteEvent;
import org.syroto.daily.media.VoteType;
import org.syroto.daily.model.Comment;
import org.syroto.daily.model.ImageItem;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.task.CommentListener;
import org.syroto.daily.task.CommentLoadTask2;
import org.syroto.daily.task.CommentSubmitCallback;
import org.syroto.daily.task.CommentSubmitTask;
import org.syroto.daily.view.DividerItemDecoration;

import java.util.List;

/**
 * 分享详情
 *
 */
public class ImageDetailFragment extends ItemActionFragment {

    /**
     * Null until onCreate reads it from the arguments. Every later lifecycle method and click
     * handler depends on it.
     */
    ImageItem item;
    /**
     * Written from Glide's callback and read by onPrepareOptionsMenu.
     */
    boolean imageLoaded = false;
    TextView upVoteView;
    TextView downVoteView;
    ImageButton voteButton;
    private ImageView headerImage;
    EditText commentInput;
    private RecyclerView commentList;
    /**
     * Created with the fragment, so it already exists when onViewCreated adds it to the list and
     * when loadComments sets its flag.
     */
    private LoadMoreListener scrollListener = new LoadMoreListener(this);

    /**
     * The item is stored under "item", the key onCreate reads back. A fragment made any other way
     * has no arguments, and onCreate fails.
     */
    public static ImageDetailFragment newInstance(ImageItem item) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be an AppCompatActivity. The subtitle uses the item that
        // onCreate has already filled in.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(item.title);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Timber.d("onAttach[this=%s]", this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (ImageItem) getArguments().getSerializable("item");
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.detail_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach[this=%s]", this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                // If the parent activity belongs to another task, the back stack is rebuilt.
                // Otherwise CLEAR_TOP brings the existing parent forward and removes what is above
                // it.
                if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
                    TaskStackBuilder.create(getActivity())
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(getActivity(), upIntent);
                }
                break;
            case R.id.action_wallpaper:
                // Reached only once the item is visible, which onPrepareOptionsMenu allows only
                // after the header image has loaded.
                loadImage(this.item.url);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onPause[this=%s]", this);
        // Paired with b_2.a in onResume under the same string.
        b_2.b("ImageDetailFragment");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hidden until Glide reports the header image ready. That callback calls
        // invalidateOptionsMenu, so this method runs again with imageLoaded true.
        menu.findItem(R.id.action_wallpaper).setVisible(imageLoaded);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume[this=%s]", this);
        b_2.a("ImageDetailFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart[this=%s]", this);

        // onStart runs after onViewCreated, so headerImage is already assigned. The placeholder
        // shows while loading, and the error drawable replaces it on failure.
        Glide.with(this)
                .load(this.item.url)
                .placeholder(R.drawable.image_failed)
                .error(R.drawable.evil_face_256)
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                           com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                        Timber.d("load image complete, url:%s", model);

                        // Set before the activity check, so the flag is right even when the menu
                        // can't be refreshed now. A later onPrepareOptionsMenu reads it.
                        imageLoaded = true;
                        if (getActivity() == null || isDetached()) {
                            return false;
                        }

                        getActivity().invalidateOptionsMenu();
                        // Returning false lets Glide go on to put the drawable into headerImage
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                          com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                          boolean isFirstResource) {
                        Timber.d(e, "failed to download image from url:%s", model);
                        // Returning false lets Glide show the error drawable as usual.
                        return false;
                    }
                })
                .into(headerImage);

        // Also runs on every start. Once any comment is shown, later calls ask for the
        // page after the last comment, not the first page.
        loadComments();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("onStop[this=%s]", this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        this.headerImage = (ImageView) view.findViewById(R.id.iv_header);
        this.commentList = (RecyclerView) view.findViewById(R.id.rv);

        LinearLayoutManager ll = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(ll);
        commentList.setItemAnimator(new DefaultItemAnimator());
        // Each created view gets one fresh adapter. loadComments, showComments and addComment all
        // read it back through getAdapter.
        commentList.setAdapter(new CommentAdapter2(this));
        commentList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        commentList.addOnScrollListener(scrollListener);

        upVoteView = (TextView) view.findViewById(R.id.tv_vote_up);
        downVoteView = (TextView) view.findViewById(R.id.tv_vote_down);
        voteButton = (ImageButton) view.findViewById(R.id.ib_vote);
        ImageButton shareBtn = (ImageButton) view.findViewById(R.id.ib_share);

        upVoteView.setText(String.valueOf(this.item.thumbUp));
        downVoteView.setText(String.valueOf(this.item.thumbDown));
        updateFavoriteStatus(item, voteButton);
        // The counts come from the item, and the icons and favorite state are then set through the
        // inherited helpers.
        restoreThumbState(item, upVoteView, downVoteView);

        upVoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailFragment.this.thumbUp(item, upVoteView);
            }
        });

        downVoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailFragment.this.thumbDown(item, downVoteView);
            }
        });

        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(item, voteButton);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailFragment.this.shareItem(item);
            }
        });

        commentInput = (EditText) view.findViewById(R.id.et_comment_input);
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so one press sends one comment instead of
                // two. Returning false still lets the EditText handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String content = ((EditText) v).getText().toString().trim();
                        submitComment(item, content);
                    }
                }
                return false;
            }
        });
        ImageButton bui = (ImageButton) view.findViewById(R.id.ib_post_comment);
        bui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentInput.getText().toString().trim();
                submitComment(item, content);
            }
        });
    }

    private void loadImage(String imageUrl) {
        if (imageUrl == null) {
            // With no URL there is nothing to load, so the failure message appears at once.
            Toast.makeText(getActivity(), R.string.change_wallpaper_failed, Toast.LENGTH_LONG).show();
        } else {
            // The application context ties the load to the app rather than this fragment.
            // WallpaperTarget opens a progress dialog and sets the wallpaper when the bitmap
            // arrives.
            Glide.with(getActivity()
                    .getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .into(new WallpaperTarget(this));
        }
    }

    protected void loadComments() {
        Timber.d("loadComment");

        // Set before the request starts, so LoadMoreListener ignores more bottom-reached events
        // until showComments clears the flag.
        this.scrollListener.setLoading(true);

        String url = ApiConfig.getInstance().getCommentUrl();
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder reqBuilder = new HttpUrl.Builder();
        // The base comment URL is rebuilt part by part with its existing query kept, so the
        // parameters below are added after any the base URL carries.
        reqBuilder.scheme(httpUrl.scheme())
                .host(httpUrl.host())
                .port(httpUrl.port())
                .encodedPath(httpUrl.encodedPath())
                .encodedQuery(httpUrl.encodedQuery());

        reqBuilder.addQueryParameter("id", item.id);
        reqBuilder.addQueryParameter("cat", item.getCategory());
        // The "ps" value is 5 on every request.
        reqBuilder.addQueryParameter("ps", String.valueOf(5));
        CommentAdapter2 adapter = (CommentAdapter2) commentList.getAdapter();
        // A paging cursor is sent once any comment is shown (the adapter has no header row). With
        // none, the request gets the first page. The cursor is the created value of the last comment.
        if (adapter != null && adapter.getItemCount() > 0) {
            // With three comments shown, the last is at index 2, so its created value, say 1000,
            // is sent as max_created=1000.
            reqBuilder.addQueryParameter("max_created", String.valueOf(adapter.getComment(adapter.getItemCount() - 1).created));
            reqBuilder.addQueryParameter("maxage", String.valueOf(3600));
        }

        // The result comes back through the listener into showComments.
        new CommentLoadTask2(getActivity()
                .getApplicationContext(), new CommentListener() {
            @Override
            public void onCommentsLoaded(List<Comment> comments) {
                showComments(comments);
            }
        })
                .execute(reqBuilder.build());
    }

    public void showComments(List<Comment> items) {
        // A result may arrive after the fragment has left its activity. It then returns before
        // touching any views.
        if (getActivity() == null || isDetached()) {
            return;
        }

        Timber.d("onCommentLoadComplete[items=%s]", items);

        scrollListener.setLoading(false);
        // A failed load (null) adds nothing; the next scroll to the bottom asks again.
        if (items == null) {
            return;
        }
        RecyclerView.Adapter adapter = commentList.getAdapter();
        if (adapter != null) {
            CommentAdapter2 adapter1 = (CommentAdapter2) adapter;
            // The old count is read before appending, so the inserted range starts at the old end.
            // With 5 shown and 5 loaded, this gives notifyItemRangeInserted(5, 5).
            int position = adapter1.getItemCount();
            adapter1.addComments(items);
            adapter1.notifyItemRangeInserted(position, items.size());
        }
    }

    public void addComment(Comment item) {
        Timber.d("onCommentSubmitComplete[item=%s]", item);

        CommentAdapter2 adapter = (CommentAdapter2) commentList.getAdapter();
        if (adapter != null) {
            adapter.prependComment(item);
            // Position 0 matches prependComment. Scrolling to the top makes the new comment
            // visible.
            adapter.notifyItemInserted(0);
            commentList.scrollToPosition(0);
        }
    }

    /**
     * Sends the trimmed text with the item's id and category, and adds the result through
     * addComment. The input is cleared and the keyboard hidden as soon as the task starts, without
     * waiting for the server's answer.
     */
    protected void submitComment(VideoItem item, String content) {
        String url = ApiConfig.getInstance().getCommentUrl();
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder reqBuilder = new HttpUrl.Builder();
        reqBuilder.scheme(httpUrl.scheme())
                .host(httpUrl.host())
                .port(httpUrl.port())
                .encodedPath(httpUrl.encodedPath())
                .encodedQuery(httpUrl.encodedQuery());

        reqBuilder.addQueryParameter("id", item.id);
        reqBuilder.addQueryParameter("cat", item.getCategory());
        new CommentSubmitTask(getActivity()
                .getApplicationContext(), item.id, item.getCategory(), content, new CommentSubmitCallback() {
            @Override
            public void onCommentSubmitted(Comment item) {
                // The callback may come after the fragment has detached. It then neither adds a
                // row nor shows a toast.
                if (getActivity() == null || isDetached()) {
                    return;
                }

                // A null result is treated as a failed submission.
                if (item != null) {
                    addComment(item);
                } else {
                    Toast.makeText(getActivity(), R.string.comment_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        })
                .execute((Object[]) new HttpUrl[] {reqBuilder.build()});

        commentInput.getText().clear();
        commentInput.clearFocus();
        // Hides the keyboard that was shown for the cleared input.
        InputMethodManager im = (InputMethodManager) getActivity()
                .getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected boolean thumbUp(VideoItem item, TextView targetView) {
        boolean success = super.thumbUp(item, targetView);
        if (success) {
            // The event is posted only when the base class reports success. Being sticky, it still
            // reaches subscribers that register after the post.
            EventBus.getDefault().postSticky(new ItemVoteEvent(item, VoteType.UP));
        }
        return success;
    }

    @Override
    protected boolean thumbDown(VideoItem item, TextView targetView) {
        boolean success = super.thumbDown(item, targetView);
        if (success) {
            // Same rule as thumbUp, with VoteType.DOWN.
            EventBus.getDefault().postSticky(new ItemVoteEvent(item, VoteType.DOWN));
        }
        return success;
    }

}
