/*
 * Drives a TV detail screen for one video title and starts its playback. startProcess reads the
 * intent, wires the buttons and gets the detail JSON, either from the "detail" extra or by
 * fetching it by ID. setDetailData then fills the title and description, and processDetail builds
 * the metadata rows, the episode and page grids, the resume state and the related rows. Pressing
 * play goes either to playVOD for single-video titles or through playChapterByNumber and
 * playChapter to VodSourceCallback and ChapterPlayTask. The resume fields, episodes, pages and
 * _vodData are package-visible because those tasks read them, and the grids must exist before the
 * resume lookups select an episode in them.
 */
package com.talribex.sctv.tv;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ActivityEventReporter;
import app.channel.ApiRequests;
import app.channel.ChannelCache;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import app.channel.InterstitialAdManager;
import app.launcher.ButtonDrawables;
import app.player.AppVersion;
import app.player.PlaybackController;
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.talribex.application.TVApplication;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.LabelSpotlightView;
import com.talribex.tv.custom.view.NewCateList;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;
import com.talribex.tv.custom.view.TVRecycleHGridViewLb;

import java.util.ArrayList;
import java.util.Vector;

import app.focus.FocusListener;
import app.focus.FocusableView;

public class VodDetailActivity extends PopupKeyActivity {
    /**
     * Static, so one value is shared by every instance of the activity. It is only accessed
     * through getFrom and setFrom.
     */
    private static String _from = "";

    /**
     * Values for _state. STATE_ALL shows mainContainer and STATE_DESCRIPTION shows
     * descriptionContainer; backPress returns any state other than STATE_ALL to STATE_ALL.
     */
    public static final int STATE_ALL = 1;
    public static final int STATE_CHAPTER = 2;
    public static final int STATE_DESCRIPTION = 3;

    /**
     * Values for _movieType. processDetail picks MOVIE_N_CHAP when the detail has a non-empty
     * "episodes" array, and clickPlay branches on it.
     */
    public static final int MOVIE_1_CHAP = 1;
    public static final int MOVIE_N_CHAP = 2;

    private JsonObject _chapterData;
    private TVRecycleGridViewLb _chapterGrid;
    TVBaseButton btnPlay, btnTrailer, btnCare, btnFulDes;

    /**
     * pages and episodes are assigned only when the detail has both keys and stay null otherwise,
     * which the resume code checks. _vodData holds the detail's "data" object, and requestRelate
     * stores the related rows into it under "relate".
     */
    JsonObject pages, episodes, _vodData;
    private String _id = "";
    String _name = "";

    /**
     * Purchase and login requirements taken from the related-rows response in requestRelate.
     */
    private boolean _hasBought = false;
    private boolean _needLogin = false;
    private String _targetPackage = "";
    private String _targetMessage = "";
    private boolean _hasRelate = false;
    /**
     * When true, the end of requestRelate's UI update calls clickPlay; clickPlay clears it.
     */
    private boolean _waitRelate = false;
    /**
     * Blocks processCare while a favorite request is in flight. requestCare sets it, and it is
     * cleared by the response or by a cancelled login.
     */
    private boolean waitCare = false;
    private int _price = 0;
    /**
     * Resume point, defaulting to episode 1 at second 0. The server response or the local watched
     * list overwrites it. ChapterPlayTask uses the second only for the matching episode, and
     * clickPlay plays this episode for episodic titles.
     */
    int _continueEpisode = 1;
    int _continueSecond = 0;

    private int _movieType = MOVIE_1_CHAP;
    /**
     * Comma-joined from the detail's "nodeRefs" array, for example ["a","b"] gives "a,b". Passed
     * to the episode player as "nodeRef".
     */
    String nodeRef = "";
    private String _drmToken = "";
    private int _state = STATE_ALL;
    /**
     * Stays false until processDetail has run, so play presses before the detail arrives are
     * ignored.
     */
    private boolean _canPlay = false;

    private boolean isLoading = false;

    /**
     * The episode grid and the page-group grid. Both are assigned only when the detail has pages
     * and episodes, so they are null for single-video titles.
     */
    TVHorizonGridView chapList, chapGroupList;
    /**
     * Set to true whenever focus in the episode grid moves the page-group grid.
     */
    boolean isEventFromEpisodes = false;



    /**
     * recentEpisode and recentDuration decide the play label: either one above zero shows
     * "continue watching". favorited is 1 when the title is marked.
     */
    private int totalDuration = 0;
    private int recentEpisode = 0;
    private int recentDuration = 0;
    private int favorited = 0;
    private String contextString = "";
    /**
     * False on the first onResume and true afterwards, so the resume reload in onResume runs only
     * when the screen is returned to.
     */
    private boolean refreshData = false;
    /**
     * Comes from the intent extra "isReload" == 1. When set, processDetail shows loading and
     * delays the resume lookup by 1000 ms.
     */
    private boolean isReload = false;

    @Override
    public int layoutId() {
        return LayoutIds.vodDetail;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Returns true when the back press was handled here. A non-STATE_ALL screen goes back to
     * STATE_ALL. If the app was opened from another app, the screen finishes through doFinish.
     * Otherwise it returns false so the caller falls back to default handling.
     */
    private boolean backPress() {
        if (_state != STATE_ALL) {
            showAll();
            return true;
        }
        if (((TVApplication) ScreenScaler.activity.getApplication()).isFromOutApp()) {
            doFinish();
            return true;
        } else {

            return false;
        }
    }

    /**
     * Besides finishing, an external launch tears down all activities and clears the flag, so
     * later launches are not treated as external.
     */
    private void doFinish() {
        finish();
        if (((TVApplication) ScreenScaler.activity.getApplication()).isFromOutApp()) {
            ((TVApplication) getApplication()).destroyAllActivity();
            ((TVApplication) getApplication()).setFromOutApp(false);
        }
    }

    /**
     * Takes the full response and works on its "data" object. It fills the metadata rows, sets
     * _movieType and nodeRef, and builds both episode grids when present. It then loads the resume
     * state and related rows. getStateVodUser must come after the grids are built, because it
     * selects the resume episode in them.
     */
    private void processDetail(JsonObject data) {
        ChannelPlayer.log("checkDataInput: " + data);
        ChannelPlayer.log("checkDataInput: relate " + data.getObject("data").getObject("relate"));

        data = data.getObject("data");
        _vodData = data;
        // From here on a play press is acted on.
        _canPlay = true;

        BaseImageView backgroundImage = findViewById(ViewIds.backgroundImage);
        // Keeps the placeholder visible until the background image is set, and shows it again if
        // the image is cleared.
        backgroundImage.setImageCallback(new BaseImageView.ImageCallback() {
            @Override
            public void onImageSet(BaseImageView view) {
                findViewById(ViewIds.backgroundImage).setVisibility(View.VISIBLE);
                findViewById(ViewIds.backgroundPlaceholder).setVisibility(View.GONE);
            }

            @Override
            public void onImageCleared(BaseImageView view) {
                findViewById(ViewIds.backgroundImage).setVisibility(View.GONE);
                findViewById(ViewIds.backgroundPlaceholder).setVisibility(View.VISIBLE);
            }
        });
        TvHelper.loadImageCircle(this, backgroundImage, data.getString("backgroundImage"));

        JsonObject details = data.getObject("actors");
        // Joins the actors with ", ", so ["A","B","C"] gives "A, B, C". The row becomes INVISIBLE,
        // keeping its layout space, when the list is empty or missing.
        if (details != null) {
            String str = "";
            for (int i = 0; i < details.length(); i++) {
                str += details.getStringAt(i) + (i == details.length() - 1 ? "" : ", ");
            }
            ((BaseTextView) findViewById(ViewIds.actorsText)).setText(str);
            findViewById(ViewIds.actorsRow).setVisibility(details.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            findViewById(ViewIds.actorsRow).setVisibility(View.INVISIBLE);
        }

        // Builds the info line: a single item is used as is. Otherwise every item but the last is
        // followed by two spaces and the separator string, and every item but the first is
        // preceded by two spaces. For three items x, y, z with separator S this gives "x  S  y  S
        // z".
        details = data.getObject("extraInfo");
        String actorList = "";
        if (details != null) {
            for (int i = 0; i < details.length(); i++) {
                if (details.length() == 1) {
                    actorList += details.getStringAt(i);
                } else {
                    if (i == 0) {
                        actorList += details.getStringAt(i) + "  " + TvHelper.getStringRes(StringIds.infoSeparator);
                    } else if (i < details.length() - 1) {
                        actorList += "  " + details.getStringAt(i) + "  " + TvHelper.getStringRes(StringIds.infoSeparator);
                    } else {
                        actorList += "  " + details.getStringAt(i);
                    }
                }
            }
        }
        if (actorList.length() > 0) {
            findViewById(ViewIds.extraInfoRow).setVisibility(View.VISIBLE);
            ((BaseTextView) findViewById(ViewIds.extraInfoText)).setText(actorList);
        } else {
            findViewById(ViewIds.extraInfoRow).setVisibility(View.INVISIBLE);
        }


        // The categories are joined with ", ". cateList is used only to decide whether the row is
        // shown.
        details = data.getObject("categories");
        ArrayList<String> cateList = new ArrayList<>();

        String categoryList = "";
        if (details != null) {
            for (int i = 0; i < details.length(); i++) {
                categoryList += details.getStringAt(i) + (i == details.length() - 1 ? "" : ", ");
                cateList.add(details.getStringAt(i));
            }
        }
        findViewById(ViewIds.categoriesRow).setVisibility(cateList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        ((BaseTextView) findViewById(ViewIds.categoriesText)).setText(categoryList);

        // A title counts as episodic only when its "episodes" array has at least one entry.
        _movieType = data.has("episodes") && data.getObject("episodes").length() > 0 ? MOVIE_N_CHAP : MOVIE_1_CHAP;

        details = data.getObject("nodeRefs");
        // The value is used only when nodeRefs is an array.
        if (details != null && details.isArray()) {
            for (int i = 0; i < details.length(); i++) {
                nodeRef += details.getStringAt(i);
                if (i + 1 < details.length()) {
                    nodeRef += ",";
                }
            }
        }

        // The title text is hidden as soon as a title image URL exists. The callback shows the
        // text again if the image is cleared.
        if (data.has("titleImage")) {
            findViewById(ViewIds.titleText).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.titleImage).setVisibility(View.VISIBLE);
            ((BaseImageView) findViewById(ViewIds.titleImage)).setImageCallback(new BaseImageView.ImageCallback() {
                @Override
                public void onImageSet(BaseImageView view) {
                    findViewById(ViewIds.titleImage).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.titleText).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onImageCleared(BaseImageView view) {
                    findViewById(ViewIds.titleText).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.titleImage).setVisibility(View.INVISIBLE);
                }
            });
            TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView) findViewById(ViewIds.titleImage), data.optString("titleImage", ""));
        }


        // The episode section needs both "pages" and "episodes". With either one missing the whole
        // section is GONE, and chapList and chapGroupList stay null.
        if (data.has("pages") && data.has("episodes")) {
            pages = data.getObject("pages");
            ChannelPlayer.log("CheckPage: " + pages);
            episodes = data.getObject("episodes");

            chapList = (TVHorizonGridView) findViewById(ViewIds.episodeGrid);
            chapGroupList = (TVHorizonGridView) findViewById(ViewIds.episodeGroupGrid);

            chapList.setInfinityEnable(false);
            chapList.setPadding(ScreenScaler.scaleSize(35));
            chapList.setCenter(false);

            // chapter list
            chapList.setAdapter(new TVGridView.GridAdapter() {

                @Override
                public int getDefaultWidth() {
                    return ScreenScaler.scaleSize(178);
                }

                @Override
                public int getDefaultHeight() {
                    return ScreenScaler.scaleSize(86);
                }


                @Override
                public View newView(final int position) {
                    final BaseView cell = (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.episodeCell, null);
                    JsonObject episodejson = episodes.getObjectAt(position);

                    ((BaseTextView) cell.findViewById(ViewIds.episodeNumber)).setText(episodejson.optString("episodeNumber", ""));

                    // The VIP badge is visible only when isVip is exactly 1, and hidden when it is
                    // missing or any other value.
                    if (episodejson.has("isVip")) {
                        if (episodejson.getInt("isVip") == 1) {
                            cell.findViewById(ViewIds.vipBadge).setVisibility(View.VISIBLE);
                            ((BaseTextView) cell.findViewById(ViewIds.vipBadge)).setFont(12);
                        } else {
                            cell.findViewById(ViewIds.vipBadge).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        cell.findViewById(ViewIds.vipBadge).setVisibility(View.INVISIBLE);
                    }


                    // Focusing a cell highlights and enlarges it, then keeps the page grid in step
                    // with the focused episode.
                    cell.setFocusViewListener(new FocusListener() {

                        @Override
                        public void onFocused() {
                            ChannelPlayer.log("checkSelectxx: focus " + position);
                            cell.findViewById(ViewIds.episodeBackground).setBackground(ButtonDrawables.smallGradient());
                            cell.findViewById(ViewIds.episodeBackground).setScaleX(1.08f);
                            cell.findViewById(ViewIds.episodeBackground).setScaleY(1.08f);
                            boolean isCorrectDirection = false;
                            // First looks for the page that starts at this episode. If none does,
                            // it looks for the page that starts one after it and selects the page
                            // before that one. With pages starting at 0, 50 and 100, focusing
                            // episode 50 selects page 1, and focusing episode 49 selects page 0.
                            if (chapGroupList.getAdapter() != null) {
                                for (int i = 0; i < chapGroupList.getAdapter().getCount(); i++) {
                                    // The loop bound is the page grid's adapter count, while the
                                    // rows come from pages; both are built from the same array.
                                    JsonObject cell = pages.getObjectAt(i);
                                    if (cell.has("startIndex") && cell.getInt("startIndex") == position) {
                                        isEventFromEpisodes = true;
                                        chapGroupList.moveToItem(i, false);
                                        chapGroupList.setCurrentFocus(i);
                                        chapGroupList.setCurrentSelectNumber(i);
                                        isCorrectDirection = true;
                                        break;
                                    }
                                }
                                if (!isCorrectDirection) {
                                    // the episode just before a page start belongs to the previous page
                                    for (int i = 0; i < chapGroupList.getAdapter().getCount(); i++) {
                                        JsonObject cell = pages.getObjectAt(i);
                                        if (cell.has("startIndex") && cell.getInt("startIndex") - position == 1) {
                                            isEventFromEpisodes = true;
                                            // When the match is page 0 there is no earlier page,
                                            // so nothing moves and the search goes on.
                                            if (i - 1 >= 0) {
                                                chapGroupList.moveToItem(i - 1, false);
                                                chapGroupList.setCurrentFocus(i - 1);
                                                chapGroupList.setCurrentSelectNumber(i - 1);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Inside the loops the JsonObject named cell hides the view; here cell
                            // is the episode view again. The selected episode turns white while
                            // focused, and onUnfocused gives it the primary color back.
                            if (chapList.getCurrentSelectNumber() == position) {
                                ((BaseTextView) (cell.findViewById(ViewIds.episodeNumber))).setTextColor(Color.WHITE);
                            }
                        }

                        @Override
                        public void onUnfocused() {
                            ChannelPlayer.log("checkSelectxx: unfocus " + position);
                            cell.findViewById(ViewIds.episodeBackground).setBackground(ButtonDrawables.smallGrayLine());
                            cell.findViewById(ViewIds.episodeBackground).setScaleX(1f);
                            cell.findViewById(ViewIds.episodeBackground).setScaleY(1f);
                            if (chapList.getCurrentSelectNumber() == position) {
                                ((BaseTextView) (cell.findViewById(ViewIds.episodeNumber)))
                                        .setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
                            }
                        }

                    });

                    if (position == chapList.getCurrentSelectNumber()) {
                        ((BaseTextView) (cell.findViewById(ViewIds.episodeNumber))).setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
                    } else {
                        ((BaseTextView) (cell.findViewById(ViewIds.episodeNumber))).setTextColor(Color.WHITE);
                    }

                    return cell;
                }

                @Override
                public int getCount() {
                    return episodes.length();
                }

            });
            // Plays the clicked episode only if it has "episodeNumber". Its "id" becomes the
            // source ID, and playChapter does nothing when that is empty.
            chapList.setItemClick(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    JsonObject _res = episodes.getObjectAt(arg2);
                    if (_res != null) {
                        if (_res.has("episodeNumber")) {
                            int number = _res.optInt("episodeNumber", 1);
                            playChapter(number, _res.optString("id", ""), _res);
                        }
                    }


                }
            });

            chapList.setSelectListener(new TVHorizonGridView.ItemSelectListener() {
                @Override
                public void onItemSelected(int selectedPosition, int lastPosition, View[] allVisibleViews) {
                    ChannelPlayer.log("checkSelectxx: " + selectedPosition + " -- " + lastPosition + " -- " + allVisibleViews.length);
                    // Both positions are used directly as indexes into allVisibleViews. The range
                    // checks skip the recolor when a position falls outside that array.
                    if (selectedPosition >= 0 && selectedPosition < allVisibleViews.length) {
                        if (allVisibleViews[selectedPosition] != null) {
                            ChannelPlayer.log("checkSelectxx: " + ((BaseTextView) (allVisibleViews[selectedPosition].findViewById(ViewIds.episodeNumber))).getText() + " -- "
                                    + allVisibleViews.length);
                            ((BaseTextView) (allVisibleViews[selectedPosition].findViewById(ViewIds.episodeNumber)))
                                    .setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
                        }
                    }
                    if (lastPosition >= 0 && lastPosition < allVisibleViews.length) {
                        if (selectedPosition != lastPosition) {
                            View lastView = allVisibleViews[lastPosition];
                            if (lastView != null) {
                                ((BaseTextView) (lastView.findViewById(ViewIds.episodeNumber))).setTextColor(Color.WHITE);
                            }
                        }
                    }
                }
            });


            chapList.unfocus();

            chapGroupList.setInfinityEnable(false);
            // Titles longer than 11 characters use the wide cell layout, so the first page's title
            // decides the grid's side padding.
            if (pages.length() > 0) {
                if (pages.getObjectAt(0).optString("title", "").length() > 11) {
                    chapGroupList.setPadding(ScreenScaler.scaleSize(50));
                } else {
                    chapGroupList.setPadding(ScreenScaler.scaleSize(0));
                }


            }
            chapGroupList.setCenter(false);
            // group chapter
            chapGroupList.setAdapter(new TVGridView.GridAdapter() {

                @Override
                public int getDefaultWidth() {
                    return ScreenScaler.scaleSize(290);
                }

                @Override
                public int getItemWidth(int pos) {
                    // Titles longer than 10 characters get a width of 490 scaled units instead of
                    // 290.
                    if (pages.getObjectAt(pos).optString("title", "").length() > 10) {
                        return ScreenScaler.scaleSize(490);
                    }
                    return ScreenScaler.scaleSize(290);
                }

                @Override
                public int getDefaultHeight() {
                    return ScreenScaler.scaleSize(70);
                }

                @Override
                public int getItemHeight(int pos) {
                    return super.getItemHeight(pos);
                }

                @Override
                public View newView(final int position) {

                    BaseView box;
                    if (pages.getObjectAt(position).optString("title", "").length() > 11) {
                        box = (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.episodeGroupCellWide, null);
                    } else {
                        box = (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.episodeGroupCell, null);
                    }
                    ((BaseTextView) box.findViewById(ViewIds.groupTitle)).setText(pages.getObjectAt(position).optString("title", ""));

                    // The underline is shown in white only on the current page. Focus shows it in
                    // the primary color, and unfocus returns it to the white or hidden state.
                    if (position != chapGroupList.getCurrentSelectNumber()) {
                        box.findViewById(ViewIds.groupIndicator).setVisibility(View.INVISIBLE);
                    } else {
                        box.findViewById(ViewIds.groupIndicator).setVisibility(View.VISIBLE);
                        box.findViewById(ViewIds.groupIndicator).setBackgroundColor(Color.WHITE);
                    }
                    final BaseView cellView = box;
                    box.setFocusViewListener(new FocusListener() {

                        @Override
                        public void onFocused() {
                            cellView.findViewById(ViewIds.groupIndicator).setVisibility(View.VISIBLE);
                            cellView.findViewById(ViewIds.groupIndicator).setBackgroundColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
                        }

                        @Override
                        public void onUnfocused() {
                            if (position != chapGroupList.getCurrentSelectNumber()) {
                                cellView.findViewById(ViewIds.groupIndicator).setVisibility(View.INVISIBLE);
                            } else {
                                cellView.findViewById(ViewIds.groupIndicator).setVisibility(View.VISIBLE);
                                cellView.findViewById(ViewIds.groupIndicator).setBackgroundColor(Color.WHITE);
                            }
                        }

                    });


                    return box;
                }

                @Override
                public int getCount() {
                    return pages.length();
                }

            });
            chapGroupList.setItemClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (chapList.getAdapter() != null) {
                        int i = 0;
                        // The value of i is not used by the moves below.
                        if (pages.getObjectAt(arg2).optInt("startIndex", 0) + 4 < chapList.getAdapter().getCount()) {
                            i = pages.getObjectAt(arg2).optInt("startIndex", 0);
                        } else {
                            i = chapList.getAdapter().getCount();
                        }
                        // Scrolls the episode grid to the page's first episode, capped at the last
                        // index. With 30 episodes and startIndex 40 it moves to index 29.
                        chapList.moveToItem(pages.getObjectAt(arg2).optInt("startIndex", 0) < chapList.getAdapter().getCount() ?
                                pages.getObjectAt(arg2).optInt("startIndex", 0) : chapList.getAdapter().getCount() - 1, false);
                        chapList.setCurrentFocus(pages.getObjectAt(arg2).getInt("startIndex"));
                        chapGroupList.setCurrentSelectNumber(arg2);
                        arg1.findViewById(ViewIds.groupIndicator).setBackgroundColor(
                                Color.parseColor(ButtonDrawables.primaryColorHex()));
                    }

                }
            });

            chapGroupList.setSelectListener(new TVHorizonGridView.ItemSelectListener() {
                @Override
                public void onItemSelected(int selectedPosition, int lastPosition, View[] allVisibleViews) {

                    ChannelPlayer.log("checkSelect:g " + selectedPosition + " -- " + allVisibleViews.length);
                    if (selectedPosition >= 0 && selectedPosition < allVisibleViews.length) {
                        if (allVisibleViews[selectedPosition] != null) {
                            allVisibleViews[selectedPosition].findViewById(ViewIds.groupIndicator).setVisibility(View.VISIBLE);
                            allVisibleViews[selectedPosition].findViewById(ViewIds.groupIndicator).setBackgroundColor(Color.WHITE);
                        }
                    }
                    if (lastPosition >= 0 && lastPosition < allVisibleViews.length) {
                        if (selectedPosition != lastPosition) {
                            View lastView = allVisibleViews[lastPosition];
                            if (lastView != null) {
                                lastView.findViewById(ViewIds.groupIndicator).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
            chapGroupList.unfocus();
            ((TVBaseButton) (findViewById(ViewIds.playButton))).linkGrid(chapList, true);
            ((TVBaseButton) (findViewById(ViewIds.careButton))).linkGrid(chapList, false);

            chapList.linkGrid(chapGroupList, true);
        } else {
            findViewById(ViewIds.episodesSection).setVisibility(View.GONE);
        }
        // In both branches refreshPlayButton and requestRelate run at once, before any resume data
        // is back; getStateVodUser refreshes the label again when it finishes.
        if (isReload) {
            ChannelPlayer.showLoading();
            ChannelPlayer.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStateVodUser();
                }
            }, 1000);
        } else {
            getStateVodUser();
        }
        refreshPlayButton();
        requestRelate();
    }

    /**
     * Loads resume progress and favorite state. With a token it asks the server. Without one it
     * uses the local PlaybackController.watchedEntries entries. Both branches then refresh the play
     * label and select the recent episode and its page.
     */
    private void getStateVodUser() {
        ChannelPlayer.log("RequestTime 2: " + System.currentTimeMillis());
        // With a token, the progress and favorite state come from the server; the request is
        // posted to the handler.
        if (ChannelPlayer.hasToken()) {
            ChannelPlayer.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ApiRequests.checkFavoriteVOD(ScreenScaler.activity, _id, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject json) {
                            ChannelPlayer.hideLoading();
                            ChannelPlayer.log("RequestTime 2: " + System.currentTimeMillis() + " -- " + json + " -- " + _id);
                            // On a failed status or a rejected response, loading is hidden and the
                            // existing resume defaults and labels stay as they are.
                            if (statusCode == 200 && ChannelPlayer.isResponseOk(json)) {
                                if (json.has("data")) {
                                    JsonObject data = json.getObject("data");
                                    // Each field is overwritten only when its key is present, so a
                                    // missing "recentEpisode" keeps the current _continueEpisode.
                                    if (data.has("totalDuration")) {
                                        totalDuration = data.optInt("totalDuration", 0);
                                    }
                                    if (data.has("recentEpisode")) {
                                        recentEpisode = data.optInt("recentEpisode", 0);
                                        _continueEpisode = recentEpisode;
                                    }
                                    if (data.has("recentDuration")) {
                                        recentDuration = data.optInt("recentDuration", 0);
                                        _continueSecond = recentDuration;
                                    }
                                    if (data.has("favorited")) {
                                        favorited = data.optInt("favorited", 0);
                                    }
                                    ((BaseTextView) findViewById(ViewIds.careText)).setText(favorited == 1 ? "Đã quan tâm" : "Quan tâm");
                                    ((BaseImageView) findViewById(ViewIds.careIcon)).setImageResource(
                                            favorited == 1 ? DrawableIds.careActiveIcon : DrawableIds.careIcon);

                                    // Finds the index of the episode whose number equals
                                    // recentEpisode. Episodes numbered 1 to 20 with recentEpisode
                                    // 7 give index 6. When nothing matches, index 0 is used, and
                                    // the select, move and focus after the loop apply it in every
                                    // case.
                                    if (episodes != null && chapList != null) {
                                        int currentEpisodeIndext = 0;
                                        for (int i = 0; i < episodes.length(); i++) {
                                            if (episodes.getObjectAt(i).has("episodeNumber") && episodes.getObjectAt(i).getInt("episodeNumber") ==
                                                    recentEpisode) {
                                                currentEpisodeIndext = i;
                                                chapList.setCurrentSelectNumber(currentEpisodeIndext);
                                                chapList.moveToItem(currentEpisodeIndext, false);
                                                chapList.setCurrentFocus(currentEpisodeIndext);
                                                break;
                                            }
                                        }
                                        chapList.setCurrentSelectNumber(currentEpisodeIndext);
                                        chapList.moveToItem(currentEpisodeIndext, false);
                                        chapList.setCurrentFocus(currentEpisodeIndext);


                                        // Picks the first page whose startIndex..endIndex range
                                        // holds the episode index, so pages 0–9 and 10–19 with
                                        // index 12 give page 1. When no page matches, page 0 is
                                        // used.
                                        int selectedChan = 0;
                                        if (chapGroupList != null && pages != null) {
                                            for (int i = 0; i < pages.length(); i++) {
                                                if (pages.getObjectAt(i).has("startIndex") &&
                                                        pages.getObjectAt(i).getInt("startIndex") <= currentEpisodeIndext && pages.getObjectAt(i).has("endIndex") &&
                                                        pages.getObjectAt(i).getInt("endIndex") >= currentEpisodeIndext) {
                                                    selectedChan = i;
                                                    break;
                                                }
                                            }
                                        }
                                        // chapGroupList is assigned together with chapList in
                                        // processDetail, so the outer null check covers it.
                                        chapGroupList.setCurrentSelectNumber(selectedChan);
                                        chapGroupList.moveToItem(selectedChan, false);
                                        chapGroupList.setCurrentFocus(selectedChan);
                                    }
                                }
                                refreshPlayButton();
                            }
                        }
                    });
                }
            });
        } else {
            ChannelPlayer.hideLoading();
            // Without a token, the app's local watched list is searched by title ID. The loop does
            // not stop at a match, so the last matching entry wins.
            if (PlaybackController.watchedEntries != null) {
                for (int i = 0; i < PlaybackController.watchedEntries.size(); i++) {
                    ChannelPlayer.log("checkResume: " + PlaybackController.watchedEntries.get(i).name + " -- " +
                            _id + " json: " + PlaybackController.watchedEntries.get(i).duration +
                            " -- " + PlaybackController.watchedEntries.get(i).position);
                    if (_id.equals(PlaybackController.watchedEntries.get(i).name)) {
                        // The entry's duration field is taken as the episode number and its
                        // position as the resume second.
                        _continueEpisode = PlaybackController.watchedEntries.get(i).duration;
                        _continueSecond = PlaybackController.watchedEntries.get(i).position;
                        recentEpisode = _continueEpisode;
                        recentDuration = _continueSecond;
                    }
                }
                refreshPlayButton();
                if (episodes != null && chapList != null) {
                    int currentEpisodeIndext = 0;
                    for (int i = 0; i < episodes.length(); i++) {
                        if (episodes.getObjectAt(i).has("episodeNumber") && episodes.getObjectAt(i).getInt("episodeNumber") ==
                                recentEpisode) {
                            currentEpisodeIndext = i;
                            chapList.setCurrentSelectNumber(currentEpisodeIndext);
                            chapList.moveToItem(currentEpisodeIndext, false);
                            chapList.setCurrentFocus(currentEpisodeIndext);
                            break;
                        }
                    }
                    chapList.setCurrentSelectNumber(currentEpisodeIndext);
                    chapList.moveToItem(currentEpisodeIndext, false);
                    chapList.setCurrentFocus(currentEpisodeIndext);


                    int selectedChan = 0;
                    if (chapGroupList != null && pages != null) {
                        for (int i = 0; i < pages.length(); i++) {
                            if (pages.getObjectAt(i).has("startIndex") &&
                                    pages.getObjectAt(i).getInt("startIndex") <= currentEpisodeIndext && pages.getObjectAt(i).has("endIndex") &&
                                    pages.getObjectAt(i).getInt("endIndex") >= currentEpisodeIndext) {
                                selectedChan = i;
                                break;
                            }
                        }
                    }
                    chapGroupList.setCurrentSelectNumber(selectedChan);
                    chapGroupList.moveToItem(selectedChan, false);
                    chapGroupList.setCurrentFocus(selectedChan);
                }
            }
        }
    }

    /**
     * Shows "continue watching" when the recent episode or duration is above zero, and "play" only
     * when both are zero.
     */
    private void refreshPlayButton() {
        ((BaseTextView) findViewById(ViewIds.playText)).setText(recentDuration > 0 || recentEpisode > 0 ?
                StringIds.continueWatching : StringIds.play);
    }

    private void showDescription() {
        _state = STATE_DESCRIPTION;
        findViewById(ViewIds.mainContainer).setVisibility(View.GONE);
        findViewById(ViewIds.descriptionContainer).setVisibility(View.VISIBLE);
    }

    private void showAll() {
        _state = STATE_ALL;
        findViewById(ViewIds.mainContainer).setVisibility(View.VISIBLE);
        findViewById(ViewIds.descriptionContainer).setVisibility(View.GONE);
    }

    /**
     * Plays nothing until processDetail has run. Single-video titles go to playVOD, and episodic
     * titles play _continueEpisode, which is 1 when no progress was found.
     */
    private void clickPlay() {
        hideLoading();
        _waitRelate = false;
        if (_canPlay) {
            if (_movieType == MOVIE_1_CHAP) {
                playVOD();
            } else {
                playChapterByNumber(_continueEpisode);
            }
        }
    }

    /**
     * Package-visible and final so ChapterRetryTask can call it again. An empty sourceId does
     * nothing and shows no loading. VodSourceCallback handles the lookup response. The second
     * Runnable requests the ad map using dataDetail, which setDetailData sets.
     */
    final void playChapter(int chap, String sourceId, JsonObject episodeChapter) {
        if (sourceId.length() > 0) {
            // Get VOD source from source ID
            ChannelPlayer.log("fRequestSourceBySourceIDNew: showLoading");
            showLoading();
            ApiRequests.checkVideoForId(ScreenScaler.activity, sourceId,
                    new VodSourceCallback(this, sourceId, chap, episodeChapter), new Runnable() {
                @Override
                public void run() {
                    ChannelPlayer.fGetAdsMap(ScreenScaler.activity, ChannelPlayer.vodType, ChannelPlayer
                            .parseMetadata(dataDetail));
                }
            });
        }
    }


    /**
     * Plays a single-video title using the title ID as the source ID. Source and DRM selection
     * match ChapterPlayTask, but there is no episode number or chapter list, and the launch does
     * not require a non-empty url.
     */
    private void playVOD() {


        ChannelPlayer.log("checkSourceID: " + _id);
        if (_id.length() > 0) {
            // Get VOD source from source ID
            showLoading();
            ApiRequests.checkVideoForId(ScreenScaler.activity, _id, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject json) {
                    hideLoading();
                    ChannelPlayer.log("CodeResVOD: " + json);
                    // Any status other than 200 goes to the shared error handler, which is given
                    // playVOD as its retry action.
                    if (statusCode == 200) {

                        ChannelPlayer.pendingPlay = new Runnable() {
                            @Override
                            public void run() {
                                JsonObject data = json.getObject("data");
                                if (data == null) {
                                    return;
                                }

                                JsonObject sourcesObj = null;
                                JsonObject sourceModes = data.getObject("sourceModes");
                                String url = "";
                                String drmInfo = "";
                                if (sourceModes != null && sourceModes.length() > 0) {
                                    sourcesObj = sourceModes.getObjectAt(0).getObject("sources");

                                    if (sourcesObj != null && sourcesObj.length() > 0) {
                                        url = sourcesObj.getObjectAt(0).getString("url");

                                        JsonObject drmInfoObj = sourceModes.getObjectAt(0).getObject("drmInfo");
                                        if (drmInfoObj != null) {
                                            if (!DrmSupport.isSupportCached(drmInfoObj.getString("drmType"))) {
                                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                                                return;
                                            } else {
                                                drmInfoObj.put("drmExpire", System.currentTimeMillis() +
                                                        (drmInfoObj.optInt("expire", 24 * 60 * 60) * 1000));
                                                drmInfo = drmInfoObj.toString();
                                            }
                                        }
                                    }
                                }

                                Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
                                intent.putExtra("url", url);
                                if (data.has("intro")) {
                                    JsonObject intro = data.getObject("intro");
                                    if (intro.has("from") && intro.has("to")) {
                                        intent.putExtra("introFrom", intro.getInt("from"));
                                        intent.putExtra("introTo", intro.getInt("to"));
                                    }
                                }
                                if (data.has("outro")) {
                                    intent.putExtra("outro", data.getInt("outro"));
                                }
                                if (data.has("nodeRefs")) {
                                    intent.putExtra("nodeRefs", data.getObject("nodeRefs").toString());
                                }
                                // These values are read from the top-level response here, while
                                // the episode path reads them from "data".
                                if (json.has("sourceExtra")) {
                                    intent.putExtra("sourceExtra", json.getObject("sourceExtra").toString());
                                }

                                JsonObject baseDrmInfoObj = data.getObject("baseDrmInfo");
                                if (baseDrmInfoObj != null) {
                                    intent.putExtra("baseDrm", baseDrmInfoObj.toString());
                                }

                                if (json.has("sourceVersion")) {
                                    intent.putExtra("sourceVersion", json.getString("sourceVersion"));
                                }
                                intent.putExtra("akamaiAnalytic", json.optInt("akamaiAnalytic", 0) == 1);
                                intent.putExtra("assetId", json.optString("assetId", ""));
                                intent.putExtra("streamRootP2P", json.optInt("streamRootP2P", 0) == 1);
                                intent.putExtra("muxId", json.optString("muxId", ""));
                                intent.putExtra("p2p", json.optInt("p2p", 0) == 1);

                                intent.putExtra("drmInfo", drmInfo);
                                intent.putExtra("sourceId", _id);
                                intent.putExtra("parentId", data.optString("parentId", ""));

                                intent.putExtra("type", 2);
                                intent.putExtra("id", _id);
                                intent.putExtra("name", _name);
                                intent.putExtra("continueSecond", _continueSecond);

                                intent.putExtra("endToken", System.currentTimeMillis() + 1215752192L);

                                if (_vodData != null) {
                                    intent.putExtra("relate", _vodData.has("relate") ? _vodData.getObject("relate").toString() : "");
                                }

                                intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                                intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
                                ScreenScaler.activity.startActivity(intent);

                                ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
                                // The play event is recorded only after the player activity has
                                // been started.
                                ActivityEventReporter.addEvent("watch", "play", "vod", _id);
                            }
                        };

                        // The launch is kept in ChannelPlayer.pendingPlay so the interstitial
                        // can run it after the ad. It runs only when ChannelPlayer.adsLoaded is
                        // true. It goes through an ad only when "ads" == 1 and "adType" (default
                        // 1) == 1; otherwise it runs directly.
                        if (ChannelPlayer.adsLoaded) {
                            if (json.optInt("ads", 0) == 1 && json.optInt("adType", 1) == 1) {
                                InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
                            } else {
                                ChannelPlayer.pendingPlay.run();
                            }
                        }
                    } else {
                        ChannelPlayer.handleSourceErrorDefault(statusCode, _id, null, json, new Runnable() {
                            @Override
                            public void run() {
                                playVOD();
                            }
                        });
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ChannelPlayer.fGetAdsMap(ScreenScaler.activity, ChannelPlayer.vodType, ChannelPlayer
                            .parseMetadata(dataDetail));
                }
            });
        }
    }

    /**
     * Plays the first episode whose "episodeNumber" equals chap. getInt is called before the has
     * check, so each entry is expected to carry the number. An entry without "id" shows a toast
     * instead. If no episode matches, the first episode is tried the same way. An empty array does
     * nothing.
     */
    private void playChapterByNumber(final int chap) {
        for (int i = 0; i < episodes.length(); i++) {
            if (episodes.getObjectAt(i).getInt("episodeNumber") == chap) {
                if (episodes.getObjectAt(i).has("episodeNumber") && episodes.getObjectAt(i).has("id")) {
                    playChapter(episodes.getObjectAt(i).optInt("episodeNumber", 1), episodes.getObjectAt(i).optString("id", ""), episodes.getObjectAt(i));
                } else {
                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.episodeUnavailable));
                }
                return;
            }
        }
        if (episodes.length() > 0) {
            if (episodes.getObjectAt(0).has("episodeNumber") && episodes.getObjectAt(0).has("id")) {
                playChapter(episodes.getObjectAt(0).optInt("episodeNumber", 1), episodes.getObjectAt(0).optString("id", ""), episodes.getObjectAt(0));
            } else {
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.episodeUnavailable));
            }

        }
    }

    /**
     * Toggles the favorite: favorited 1 requests unmarking, and anything else requests marking.
     * When not logged in, the request runs after login, and a cancelled login clears waitCare.
     */
    private void processCare() {
        if (!waitCare) {
            if (!ChannelPlayer.isLoggedIn()) {
                ChannelPlayer.checkLoginAndRun(new Runnable() {
                    @Override
                    public void run() {
                        requestCare(favorited != 1);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        waitCare = false;
                    }
                });
            } else {
                requestCare(favorited != 1);
            }
        }
    }

    /**
     * The UI follows the "favorited" value returned by the server, not the value that was
     * requested. An error is shown for a non-200 status or an accepted response with no "data". A
     * 200 response that isResponseOk rejects changes nothing.
     */
    private void requestCare(final boolean care) {
        ChannelPlayer.log("fGetVODFavorite:  requestCare ");
        waitCare = true;
        ApiRequests.checkRecordVODFavourite(ScreenScaler.activity, _id, care ? "1" : "0", new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject json) {
                waitCare = false;
                if (statusCode == 200) {
                    if (ChannelPlayer.isResponseOk(json)) {
                        ChannelPlayer.log("fGetVODFavorite: " + json);
                        if (json.has("data")) {
                            favorited = json.getObject("data").optInt("favorited", 0);
                            if (favorited == 1) {
                                ((TextView) (findViewById(ViewIds.careText)))
                                        .setText("Đã quan tâm");
                                ((ImageView) (findViewById(ViewIds.careIcon)))
                                        .setImageResource(DrawableIds.careActiveIcon);
                            } else {
                                ((TextView) (findViewById(ViewIds.careText)))
                                        .setText("Quan tâm");
                                ((ImageView) (findViewById(ViewIds.careIcon)))
                                        .setImageResource(DrawableIds.careIcon);
                            }
                        } else {
                            ChannelPlayer.showError(json);
                        }
                    }
                } else {
                    ChannelPlayer.showError(json);
                }
            }
        });
    }

    /**
     * Holds the token current when the last successful related-rows response arrived.
     */
    private String _lastRelateToken = "";

    /**
     * Fetches the related rows and purchase info for the title. On a 200 response every field and
     * view update is posted to the handler.
     */
    private void requestRelate() {
        _hasRelate = false;
        ApiRequests.fetchVideoCommentForId(ScreenScaler.activity, _id, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject json) {
                ChannelPlayer.log("fGetVODRelate: " + json);
                if (statusCode == 200) {
                    _lastRelateToken = TvHelper.getToken();
                    ChannelPlayer.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (json.has("drmToken")) {
                                _drmToken = json.getString("drmToken");
                            }
                            _targetPackage = json.optString("package", "");
                            _targetMessage = json.optString("message", "");
                            // -1 marks a title that needs a package purchase; otherwise the
                            // response's "price" is used.
                            _price = json.optInt("requireBuyPackage", 0) == 1 ? -1 : json.getInt("price");
                            // Counts as bought unless an item purchase is required, or a package
                            // purchase is required and no valid cached entry exists for that
                            // package.
                            _hasBought = true;
                            if (json.optInt("requireBuyItem", 0) == 1) {
                                _hasBought = false;
                            } else if (json.optInt("requireBuyPackage", 0) == 1
                                    && !ChannelCache.containsValidEntry(json.optString("package", ""))) {
                                _hasBought = false;
                            }
                            _needLogin = json.optInt("requireLogin", 0) == 1;

                            _hasRelate = true;
                            refreshPlayButton();
                            JsonObject data = json.getObject("data");
                            if (_vodData != null) {
                                // Storing the rows in the detail data lets later launches pass
                                // them as the "relate" extra.
                                _vodData.putJson("relate", data);
                            }

                            NewCateList relateList = (NewCateList) findViewById(ViewIds.relateList);
                            // The list is cleared and rebuilt with one row per category, each with
                            // its own RelateRowAdapter. Since i stays below data.length(), the
                            // modulo returns i.
                            relateList.clearItems();
                            for (int i = 0; i < data.length(); i++) {
                                NewCateList.CateItem item = new NewCateList.CateItem(ScreenScaler.activity);
                                relateList.addItem(item);
                                JsonObject category = data.getObjectAt(i % data.length());
                                item.getTextView().setText(category.getString("title"));
                                RelateRowAdapter adapter = new RelateRowAdapter(
                                        category.getObject("data"), item.getListView());
                                item.getListView().setOnItemFocus(adapter);
                                item.getListView().setOnItemClick(adapter);
                                item.getListView().setAdapter(adapter);
                            }
                            TVBaseButton linkBtn = findViewById(ViewIds.playButton);
                            TVBaseButton btnCare = findViewById(ViewIds.careButton);
                            if (data.length() > 0) {
                                // The related list is linked below the page grid when episodes are
                                // shown, and otherwise below the play and favorite buttons.
                                if (findViewById(ViewIds.episodesSection).getVisibility() == View.VISIBLE) {
                                    chapGroupList.linkGrid(relateList, true);
                                } else {
                                    linkBtn.linkGrid(relateList, true);
                                    btnCare.linkGrid(relateList, false);
                                }

                                // Both focus handlers wait 50 ms and then re-check the focus, so a
                                // brief focus change does not animate. Focus fades out the top and
                                // info panels and slides the list up to screenHeight − 730 scaled.
                                // Losing focus fades the panels back in and returns the list to
                                // its resting position.
                                relateList.setFocusViewListener(new FocusListener() {

                                    @Override
                                    public void onUnfocused() {
                                        findViewById(ViewIds.infoPanel).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!((BaseView) findViewById(ViewIds.relateList)).isViewFocused()) {
                                                    TvHelper.fadeIn(findViewById(ViewIds.topPanel), 200);
                                                    TvHelper.fadeIn(findViewById(ViewIds.infoPanel), 200);
                                                    if (findViewById(ViewIds.episodesSection).getVisibility() == View.VISIBLE) {
                                                        TvHelper.slideView(findViewById(ViewIds.relateList), 200, 0,
                                                                ScreenScaler.screenHeight + ScreenScaler.scaleSize(200));
                                                    } else {
                                                        TvHelper.slideView(findViewById(ViewIds.relateList), 200, 0,
                                                                ScreenScaler.screenHeight - ScreenScaler.scaleSize(280));
                                                    }
                                                }
                                            }
                                        }, 50);
                                    }

                                    @Override
                                    public void onFocused() {
                                        findViewById(ViewIds.infoPanel).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (((BaseView) findViewById(ViewIds.relateList)).isViewFocused()) {
                                                    TvHelper.fadeOut(findViewById(ViewIds.topPanel), 200);
                                                    TvHelper.fadeOut(findViewById(ViewIds.infoPanel), 200);
                                                    TvHelper.slideView(findViewById(ViewIds.relateList), 200, 0,
                                                            ScreenScaler.screenHeight - ScreenScaler.scaleSize(730));
                                                }
                                            }
                                        }, 50);
                                    }
                                });
                            }

                            // The resting position is below the screen when episodes are shown.
                            // Otherwise the list sits at screenHeight − 280 scaled, so part of it
                            // is visible.
                            if (findViewById(ViewIds.episodesSection).getVisibility() == View.VISIBLE) {
                                relateList.setY(ScreenScaler.screenHeight + ScreenScaler.scaleSize(200));
                            } else {
                                relateList.setY(ScreenScaler.screenHeight - ScreenScaler.scaleSize(280));
                            }

                            ChannelPlayer.log("checkRelatess: " + relateList.getVisibility() +
                                    "  -  " + relateList.getY());

                            if (_waitRelate) {
                                clickPlay();
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onResume() {
        // Only on returns to the screen, it re-reads the local watched list (never the server),
        // reselects the resume episode and its page, and moves focus back to the play button. It
        // uses the same index and page rules as getStateVodUser.
        if (refreshData) {
            for (int i = 0; i < PlaybackController.watchedEntries.size(); i++) {
                ChannelPlayer.log("checkResume: " + PlaybackController.watchedEntries.get(i).name + " -- " +
                        _id + " json: " + PlaybackController.watchedEntries.get(i).duration +
                        " -- " + PlaybackController.watchedEntries.get(i).position);
                if (_id.equals(PlaybackController.watchedEntries.get(i).name)) {
                    _continueEpisode = PlaybackController.watchedEntries.get(i).duration;
                    _continueSecond = PlaybackController.watchedEntries.get(i).position;
                    recentEpisode = _continueEpisode;
                    recentDuration = _continueSecond;
                }
            }
            refreshPlayButton();
            if (episodes != null && chapList != null) {
                int currentEpisodeIndext = 0;
                for (int i = 0; i < episodes.length(); i++) {
                    if (episodes.getObjectAt(i).has("episodeNumber") && episodes.getObjectAt(i).getInt("episodeNumber") ==
                            recentEpisode) {
                        currentEpisodeIndext = i;
                        chapList.setCurrentSelectNumber(currentEpisodeIndext);
                        chapList.moveToItem(currentEpisodeIndext, false);
                        chapList.setCurrentFocus(currentEpisodeIndext);
                        break;
                    }
                }
                chapList.setCurrentSelectNumber(currentEpisodeIndext);
                chapList.moveToItem(currentEpisodeIndext, false);
                chapList.setCurrentFocus(currentEpisodeIndext);


                if (chapGroupList != null && pages != null) {
                    int selectedChan = 0;
                    for (int i = 0; i < pages.length(); i++) {
                        if (pages.getObjectAt(i).has("startIndex") &&
                                pages.getObjectAt(i).getInt("startIndex") <= currentEpisodeIndext && pages.getObjectAt(i).has("endIndex") &&
                                pages.getObjectAt(i).getInt("endIndex") >= currentEpisodeIndext) {
                            selectedChan = i;
                            break;
                        }
                    }
                    chapGroupList.setCurrentSelectNumber(selectedChan);
                    chapGroupList.moveToItem(selectedChan, false);
                    chapGroupList.setCurrentFocus(selectedChan);
                }
            }
            ((BaseView) findViewById(ViewIds.detailRoot)).unfocus();
            btnPlay.focus();
        }
        // Set after the check, so the first onResume skips the reload.
        refreshData = true;
        super.onResume();
    }

    /**
     * The "data" object of the detail response. playChapter and playVOD use it as ad metadata.
     */
    JsonObject dataDetail = null;

    /**
     * Sets the title and description from the detail response and shows the main container. Titles
     * longer than 20 characters drop to 60 scaled pixels.
     */
    private void setDetailData(JsonObject json) {
        JsonObject data = json.getObject("data");
        dataDetail = data;
        _name = data.getString("title");
        ((BaseTextView) findViewById(ViewIds.titleText)).setText(_name);
        ((BaseTextView) findViewById(ViewIds.titleText)).setFont(4);

        if (((BaseTextView) findViewById(ViewIds.titleText)).getText().length() > 20) {
            ((BaseTextView) findViewById(ViewIds.titleText))
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(60));
        }

        findViewById(ViewIds.detailContent).setVisibility(View.VISIBLE);
        // Only a non-empty description shows the full-description button and links the play and
        // favorite buttons up to it; otherwise the description row is hidden.
        if (data.has("description") && data.getString("description").length() > 0) {
            findViewById(ViewIds.fullDescriptionButton).setVisibility(View.VISIBLE);
            ((BaseTextView) findViewById(ViewIds.descriptionText)).setText(data.getString("description"));
            ((BaseTextView) findViewById(ViewIds.fullDescriptionText)).setText(data.getString("description"));

            btnPlay.linkGridAbove(btnFulDes, true);
            btnCare.linkGridAbove(btnFulDes, false);
        } else {
            findViewById(ViewIds.descriptionRow).setVisibility(View.INVISIBLE);
        }

        showAll();
    }

    /**
     * Entry point called from onCreated. The buttons must be looked up before the detail is
     * applied, because setDetailData links btnPlay and btnCare to btnFulDes.
     */
    private void startProcess() {

        PlayerActivity.resetRevalidateData();

        _id = getIntent().getStringExtra("id");
        isReload = getIntent().getIntExtra("isReload", 0) == 1;
        contextString = getIntent().getStringExtra("contextString");

        ChannelPlayer.log("CHeckResume: id - " + _id);
        String dataJs = "";
        // Any exception while reading the extra is ignored, and dataJs keeps its "" default.
        try {
            dataJs = getIntent().getStringExtra("detail");
        } catch (Exception e) {

        }
        btnPlay = findViewById(ViewIds.playButton);
        btnTrailer = findViewById(ViewIds.trailerButton);
        btnCare = findViewById(ViewIds.careButton);
        btnFulDes = findViewById(ViewIds.fullDescriptionButton);
        btnPlay.linkRight(btnCare, true);

        findViewById(ViewIds.trailerFrame).setVisibility(View.GONE);

        // A non-empty "detail" extra is parsed and used directly. Otherwise the detail is fetched
        // by ID, and a failed fetch leaves the screen and shows the error.
        if (dataJs != null && dataJs.length() > 0) {
            JsonObject jsonData = new JsonObject(dataJs);
            setDetailData(jsonData);
            processDetail(jsonData);
        } else {
            ApiRequests.getVideoForId(this, _id, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject json) {
                    ChannelPlayer.log("fGetVODDetail: full" + json);
                    hideLoading();
                    if (statusCode == 200) {
                        setDetailData(json);
                        processDetail(json);
                    } else {
                        backPress();
                        finish();
                        ChannelPlayer.showError(json);
                    }

                }
            });
        }


        // The play button's background is set by its focus listener below, not switched
        // automatically.
        btnPlay.setAutoSwitchBg(false);
        btnPlay.setBackground(ButtonDrawables.transparentOutlineButton());
        btnTrailer.setBackground(ButtonDrawables.transparentOutlineButton());
        btnCare.setBackground(ButtonDrawables.transparentOutlineButton());


        // Each button enlarges its frame to 1.08 and gets the primary background while focused,
        // then goes back to scale 1 with an outline background.
        btnPlay.setFocusViewListener(new FocusListener() {

            @Override
            public void onFocused() {
                TvHelper.scaleView(findViewById(ViewIds.playFrame), 200, 1.08f);

                btnPlay.setBackground(ButtonDrawables.primaryButtonFlat());

                ((TextView) (findViewById(ViewIds.playText)))
                        .setTextColor(Color.WHITE);
            }

            @Override
            public void onUnfocused() {
                TvHelper.scaleView(findViewById(ViewIds.playFrame), 200, 1f);
                btnPlay.setBackground(ButtonDrawables.transparentOutlineButton());
                ((TextView) (findViewById(ViewIds.playText)))
                        .setTextColor(Color.WHITE);
            }

        });

        btnTrailer.setFocusViewListener(new FocusListener() {

            @Override
            public void onFocused() {
                TvHelper.scaleView(findViewById(ViewIds.trailerFrame), 200, 1.08f);

                btnTrailer.setBackground(ButtonDrawables.primaryButtonFlat());
                ((TextView) (findViewById(ViewIds.playText)))
                        .setTextColor(Color.WHITE);
            }

            @Override
            public void onUnfocused() {
                TvHelper.scaleView(findViewById(ViewIds.trailerFrame), 200, 1f);
                btnTrailer.setBackground(ButtonDrawables.transparentOutlineButton());
                ((TextView) (findViewById(ViewIds.playText)))
                        .setTextColor(Color.WHITE);
            }

        });

        btnCare.setFocusViewListener(new FocusListener() {

            @Override
            public void onFocused() {
                TvHelper.scaleView(findViewById(ViewIds.careFrame), 200, 1.08f);

                btnCare.setBackground(ButtonDrawables.primaryButtonFlat());
                ((TextView) (findViewById(ViewIds.playText)))
                        .setTextColor(Color.WHITE);
            }

            @Override
            public void onUnfocused() {
                TvHelper.scaleView(findViewById(ViewIds.careFrame), 200, 1f);

                btnCare.setBackground(ButtonDrawables.transparentOutlineButton());
                ((TextView) (findViewById(ViewIds.playText)))
                        .setTextColor(Color.WHITE);
            }

        });

        btnFulDes.setFocusViewListener(new FocusListener() {

            @Override
            public void onFocused() {
                btnFulDes.setBackground(ButtonDrawables.tinyGradient());
            }

            @Override
            public void onUnfocused() {
                btnFulDes.setBackgroundResource(DrawableIds.fullDescriptionBackground);
            }

        });

        btnCare.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                processCare();

            }
        });

        btnFulDes.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDescription();

            }
        });


        // Play starts focused, and its click goes through clickPlay, which ignores presses until
        // the detail is processed.
        btnPlay.focus();
        btnPlay.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clickPlay();
            }
        });
    }

    @Override
    protected void onCreated() {
        startProcess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10001 reloads the related rows and purchase info. A quick-login result refreshes
        // the play label. A DRM error result fetches and rebuilds the whole detail.
        if (requestCode == 10001) {
            requestRelate();
        } else if (requestCode == REQUESTCODE_QUICKLOGIN) {
            refreshPlayButton();
        } else if (requestCode == DrmSupport.errorCode) {
            ApiRequests.getVideoForId(this, _id, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject json) {
                    ChannelPlayer.log("fGetVODDetail: full" + json);

                    hideLoading();
                    if (statusCode == 200) {
                        setDetailData(json);
                        processDetail(json);
                    } else {
                        backPress();
                        finish();
                        ChannelPlayer.showError(json);
                    }

                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static String getFrom() {
        return _from;
    }

    public static void setFrom(String _from) {
        VodDetailActivity._from = _from;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Back goes to backPress first, and the key is consumed when backPress returns true.
        // Anything not handled here goes to the superclass.
        if (FocusableView.isBackKey(keyCode)) {
            if (backPress()) return true;
        }
        if (FocusableView.isBackKey(keyCode)) {
            if (_state == STATE_DESCRIPTION) {
                showAll();
                return true;
            }
        }
        return super.onKeyDown(keyCode);
    }


    /**
     * Adapter for one related-content row that also acts as its grid's focus and click listener.
     * Each bound view is kept in attachedViews with its position as a tag, so focus callbacks that
     * only know a position can restyle the matching view. selectedPosition is -1 when nothing in
     * the row is focused.
     */
    public static class RelateRowAdapter extends RecyclerView.Adapter<HomeCategoryActivity.CategoryViewHolder>
            implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {
        /**
         * Views are added on first bind and never removed in this class.
         */
        private Vector<View> attachedViews = new Vector<View>();
        private Vector<JsonObject> items = new Vector<JsonObject>();
        private TVRecycleHGridViewLb gridView;
        private int selectedPosition = -1;

        public RelateRowAdapter(
                JsonObject data,
                TVRecycleHGridViewLb grid) {
            this.gridView = grid;
            for (int i = 0; i < data.length(); i++) {
                items.add(data.getObjectAt(i));
            }
        }

        /**
         * Writes the given thumbnail into each item object, which onBindViewHolder then prefers
         * over "image".
         */
        public RelateRowAdapter(
                JsonObject data,
                TVRecycleHGridViewLb grid, String thumbnail) {
            this.gridView = grid;
            for (int i = 0; i < data.length(); i++) {
                JsonObject json = data.getObjectAt(i);
                json.putString("thumbnail", thumbnail);
                items.add(json);
            }
        }

        private void focusView(View view) {
            FocusableView fv = (FocusableView) view;
            fv.focus();
        }

        private void unfocusView(View view) {
            FocusableView fv = (FocusableView) view;
            fv.unfocus();
        }

        /**
         * The position wraps around the item count, so with 5 items position 7 returns item 2.
         */
        public JsonObject getItem(int position) {
            return items.get(position % items.size());
        }

        public int countItems() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final HomeCategoryActivity.CategoryViewHolder holder, final int position) {
            // The tag is kept equal to the bound position, because onItemFocused and
            // onItemUnfocused find views by comparing tags.
            if (((Integer) holder.itemView.getTag()) != position) {
                holder.itemView.setTag(position);
            }
            // A rebound view takes the focus look of whatever position it now shows, so recycled
            // views do not keep an old highlight.
            if (position == selectedPosition) {
                focusView(holder.itemView);
            } else {
                unfocusView(holder.itemView);
            }
            holder.itemView.findViewById(ViewIds.thumbnail).setClickable(true);
            // Clicking a thumbnail first brings focus to the grid. Once the grid is focused, it
            // selects another item, and clicking the selected item opens it.
            holder.itemView.findViewById(ViewIds.thumbnail).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!gridView.isViewFocused()) {
                        gridView.takeFocus();
                    } else {
                        if (position != selectedPosition) {
                            gridView.selectPosition(position, true);
                        } else {
                            onItemClick(null, null, position, 0);
                        }
                    }
                }

            });

            ChannelPlayer.log("checkLink:  " + getItem(position));


            ((BaseTextView) holder.itemView.findViewById(ViewIds.itemTitle)).setText(getItem(position).getString("title"));
            ((BaseTextView) holder.itemView.findViewById(ViewIds.itemTitle)).setFont(4);

            ((BaseTextView) holder.itemView.findViewById(ViewIds.itemInfo)).setText(getItem(position).getString("info"));
            ((BaseTextView) holder.itemView.findViewById(ViewIds.itemInfo)).setFont(4);


            ((View) holder.itemView.findViewById(ViewIds.itemBadge)).setVisibility(View.GONE);

            ((BaseImageView) holder.itemView.findViewById(ViewIds.thumbnail)).setImageCallback(new BaseImageView.ImageCallback() {
                @Override
                public void onImageSet(BaseImageView aImage) {
                    holder.itemView.findViewById(ViewIds.thumbnailPlaceholder).setVisibility(View.INVISIBLE);
                    holder.itemView.findViewById(ViewIds.thumbnail).setVisibility(View.VISIBLE);
                }

                @Override
                public void onImageCleared(BaseImageView aImage) {
                    holder.itemView.findViewById(ViewIds.thumbnailPlaceholder).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(ViewIds.thumbnail).setVisibility(View.INVISIBLE);
                    ((BaseImageView) holder.itemView.findViewById(ViewIds.thumbnailPlaceholder)).setImageResource(
                            AppVersion.isDebug ? DrawableIds.placeholderAlt : DrawableIds.placeholder);
                }
            });
            // Uses "thumbnail" when it is non-empty and falls back to "image" otherwise.
            TvHelper.loadImageTop(ScreenScaler.activity, ((ImageView) holder.itemView.findViewById(ViewIds.thumbnail)),
                    getItem(position).getString("thumbnail").length() > 0 ? getItem(position).getString("thumbnail") : getItem(position).getString("image"));

            // Each label is filled when its object is non-empty and hidden otherwise. Without a
            // "labels" key the label views are left untouched.
            if (getItem(position).has("labels")) {
                JsonObject labels = getItem(position).getObject("labels");
                JsonObject leftLabel = labels.getObject("left");
                JsonObject rightLabel = labels.getObject("right");
                if (leftLabel != null && leftLabel.length() > 0) {
                    ((LabelSpotlightView) holder.itemView.findViewById(ViewIds.leftLabel)).setData(leftLabel, 1);
                } else {
                    holder.itemView.findViewById(ViewIds.leftLabel).setVisibility(View.INVISIBLE);
                }
                if (rightLabel != null && rightLabel.length() > 0) {
                    ((LabelSpotlightView) holder.itemView.findViewById(ViewIds.rightLabel)).setData(rightLabel, 2);
                } else {
                    holder.itemView.findViewById(ViewIds.rightLabel).setVisibility(View.INVISIBLE);
                }
            }

            ((FocusableView)holder.itemView).setFocusViewListener(new FocusListener() {
                @Override
                public void onFocused() {
                    TvHelper.scaleView(((FocusableView)holder.itemView), 200, 1.08f);
                    ((FocusableView)holder.itemView).bringToFront();
                    ((BaseTextView) holder.itemView.findViewById(ViewIds.itemTitle)).setTextColor(Color.BLACK);
                    ((BaseTextView) holder.itemView.findViewById(ViewIds.itemInfo)).setTextColor(
                            ContextCompat.getColor(ScreenScaler.activity, ColorIds.itemInfoFocused));
                    ((BaseView) holder.itemView.findViewById(ViewIds.itemInfoBackground)).setBackgroundResource(DrawableIds.itemInfoFocused);
                    ((BaseTextView) holder.itemView.findViewById(ViewIds.itemTitle)).setSelected(true);
                }

                @Override
                public void onUnfocused() {
                    TvHelper.scaleView(holder.itemView, 200, 1f);
                    ((BaseTextView) holder.itemView.findViewById(ViewIds.itemTitle)).setTextColor(Color.WHITE);
                    ((BaseTextView) holder.itemView.findViewById(ViewIds.itemInfo)).setTextColor(
                            ContextCompat.getColor(ScreenScaler.activity, ColorIds.itemInfoNormal));
                    ((BaseView) holder.itemView.findViewById(ViewIds.itemInfoBackground)).setBackgroundResource(DrawableIds.itemInfoNormal);
                    ((BaseTextView) holder.itemView.findViewById(ViewIds.itemTitle)).setSelected(false);
                }
            });

            if (!attachedViews.contains(holder.itemView)) {
                attachedViews.add(holder.itemView);
            }
        }

        @Override
        public HomeCategoryActivity.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The view type is a layout ID (getItemViewType returns LayoutIds.relateItem), so it
            // is inflated directly.
            return new HomeCategoryActivity.CategoryViewHolder(TvHelper.inflateView(ScreenScaler.activity, viewType, null));
        }

        @Override
        public void onViewRecycled(HomeCategoryActivity.CategoryViewHolder holder) {

        }

        /**
         * Unfocuses every tracked view tagged with this position, and clears selectedPosition only
         * if it points at the same position.
         */
        @Override
        public void onItemUnfocused(int position) {
            for (int i = 0; i < attachedViews.size(); i++) {
                View child = attachedViews.get(i);
                if (((Integer) child.getTag()).intValue() == position) {
                    unfocusView(child);
                }
            }
            if (selectedPosition == position)
                selectedPosition = -1;
        }

        @Override
        public void onItemFocused(int position) {
            for (int i = 0; i < attachedViews.size(); i++) {
                View child = attachedViews.get(i);
                if (((Integer) child.getTag()).intValue() == position) {
                    focusView(child);
                }
            }
            selectedPosition = position;
        }

        @Override
        public int getItemCount() {
            return countItems();
        }

        @Override
        public int getItemViewType(int position) {
            return LayoutIds.relateItem;
        }

        /**
         * Opens the item through ChannelPlayer; the position wraps like getItem.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
            ChannelPlayer.openMedia(getItem(arg2));
        }
    }


}
