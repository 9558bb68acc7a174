/*
 * Draws a leaderboard tile: a title with the current user's rank, and a horizontal step graph
 * where each friend is a small circle placed by step count. The user, the friend just ahead and
 * the friend just behind also get round profile photos. updateFriends stores the list and derives
 * rank, neighbours, per-friend steps and the graph scale, then asks for a redraw. Photos load
 * asynchronously through Glide and land in drawable fields that onDraw paints once they are set.
 * Layout sizes come from onSizeChanged, and photo loading is skipped until it has run, so it
 * reloads the images itself. Registration with ProfilePhotoLibrary in the constructor is undone in
 * onDetachedFromWindow, and a library update triggers a reload.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.android.ui.transformations.CropCircleTransformation;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.User;
import com.briratec.app.util.ImageUtil;

import java.util.ArrayList;

/**
 * Class to show the leaderboard tile. This tile contains the leaderboard which ranks
 * the user among his/her friends.
 *
 */
public class LeaderboardTile extends Tile implements ProfilePhotoLibrary.ProfilePhotoLibraryListener {

	/**
	 * Lower bound for the graph's full-scale step count; each rescan of the friend list resets
	 * currentScale to it.
	 */
	private final float MIN_SCALE = 10000f;
	/**
	 * Step count that maps to the right end of the graph. A friend at offset steps / currentScale
	 * is drawn only while steps is below it.
	 */
	private float currentScale = MIN_SCALE;

	private final String titleString;
	private String rankString;
	private final Paint titleTextPaint;
    private final Paint rankTextPaint;

	private final String graphStartString;
	private String graphStopString;
    private final Paint graphPaint;

	private int profilePictureSize;
	private final Paint circleInsidePaint;
	private final Paint smallCirclePaint;
	private final Paint bigCirclePaint;
	/**
	 * Frame colours from resources: the chaser and the add-friends prompt use blueColor, the
	 * leader orangeColor, the current user greenColor.
	 */
	private final int blueColor, orangeColor, greenColor, defaultInsideColor, defaultOutsideColor, whiteColor;

	private int circleSize;
    private int profilePictureOffset;
	/**
	 * Finished round photos. Each stays null until its Glide load or placeholder callback sets it,
	 * and onDraw skips a person whose picture is still null.
	 */
	private BitmapDrawable youPicture, chaserPicture, leaderPicture, addFriendsImage;
	/**
	 * Graph geometry in pixels, set in onSizeChanged. graphStartX and graphStopX sit just inside
	 * the start and stop labels.
	 */
	private int graphStartX, graphStopX, graphHeight;
	/**
	 * Placeholder bitmap decoded once and cached; callers get a bordered copy so the cached bitmap
	 * itself is never drawn on.
	 */
	private Bitmap friendPlaceHolder;

	private ArrayList<User> friends;
	/**
	 * Step count for every list entry, the current user included. It starts empty so onDraw draws
	 * no circles before the first update.
	 */
	private int[] otherFriendsSteps = new int[0];
	private User chaser, you, leader;

	/**
	 * Scratch rectangle shared by drawPictureAtOffset and the add-friends text measurement in
	 * onDraw.
	 */
	private final Rect rect = new Rect();

	private final String addFriendsText;
	private final Paint addFriendsTextPaint;

	/**
	 * Callback that receives a finished bitmap and stores it in one of the picture fields.
	 */
	private interface OnSetDrawable {
		public void onSet(Bitmap bmp);
	}

	public LeaderboardTile(Context context, AttributeSet set) {
		// Text sizes below are given in dp and multiplied by the display density, so 25 becomes 50
		// pixels at density 2.
		super(context, set, 2);

		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

		titleString = getResources().getString(R.string.leaderboard_tile_title);
		titleTextPaint = new Paint();
		Typeface tf = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_LIGHT.getName());
		titleTextPaint.setTextSize(25 * displaymetrics.density);
		titleTextPaint.setColor(Color.rgb(51, 51, 51)); // 333
		titleTextPaint.setTypeface(tf);
		titleTextPaint.setAntiAlias(true);

		rankString = "";
		rankTextPaint = new Paint();
		tf = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_LIGHT.getName());
		rankTextPaint.setTextSize(16 * displaymetrics.density);
		rankTextPaint.setColor(Color.rgb(178, 178, 178)); // b2b2b2
		rankTextPaint.setTypeface(tf);
		rankTextPaint.setAntiAlias(true);

		graphStartString = getResources().getString(R.string.graph_start_string);
		// Until friends are loaded the stop label shows the minimum scale in thousands,
		// currentScale / 1000 = 10.
		graphStopString = String.format(getResources().getString(R.string.graph_stop_string), String.valueOf((int) (currentScale / 1000f)));
		graphPaint = new Paint();
		tf = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS.getName());
		graphPaint.setTextSize(16 * displaymetrics.density);
		graphPaint.setColor(Color.rgb(178, 178, 178)); // b2b2b2
		graphPaint.setTypeface(tf);
		graphPaint.setAntiAlias(true);

		circleInsidePaint = new Paint();
		circleInsidePaint.setColor(Color.rgb(237, 237, 237));
		circleInsidePaint.setAntiAlias(true);

		smallCirclePaint = new Paint();
		smallCirclePaint.setAntiAlias(true);
		smallCirclePaint.setStyle(Paint.Style.STROKE);

		bigCirclePaint = new Paint();
		bigCirclePaint.setAntiAlias(true);
		bigCirclePaint.setStyle(Paint.Style.STROKE);

		blueColor = getResources().getColor(R.color.chaser_frame);
		orangeColor = getResources().getColor(R.color.leader_frame);
		greenColor = getResources().getColor(R.color.me_frame);
		defaultInsideColor = getResources().getColor(R.color.default_inside);
		defaultOutsideColor = getResources().getColor(R.color.default_outside);
		whiteColor = getResources().getColor(R.color.white);

		addFriendsText = getResources().getString(R.string.TILES_LEADERBOARD_ADDFRIENDS);
		addFriendsTextPaint = new Paint();
		addFriendsTextPaint.setTextSize(22 * displaymetrics.density);
		addFriendsTextPaint.setColor(blueColor);
		// Reuses tf, which at this point holds the OPEN_SANS face loaded for graphPaint.
		addFriendsTextPaint.setTypeface(tf);
		addFriendsTextPaint.setAntiAlias(true);

		// The tile listens for photo updates for as long as it is attached; onDetachedFromWindow
		// removes it.
		ProfilePhotoLibrary.getInstance().addListener(this);
	}

	@Override
	public void onPhotosUpdated() {
		// Photo URLs may have changed, so all shown pictures are requested again.
		refreshImages();
	}

	public void updateFriends(ArrayList<User> theFriends){
		friends = theFriends;
		extractTileFriends();
	}

	/**
	 * Treats list position as rank order: the current user's index i gives rank i + 1, index i - 1
	 * is the leader and index i + 1 the chaser. For example, with the user at index 2 of 5, the
	 * rank is 3, the leader is entry 1 and the chaser is entry 3. Without a list it only
	 * invalidates.
	 */
	private void extractTileFriends(){
		if(friends != null) {
			// Sized to the list so each index gets a step value. The scale is reset first so only
			// this list's first entry can raise it.
			otherFriendsSteps = new int[friends.size()];
			currentScale = MIN_SCALE;
			SocialManager socialManager = SocialManager.getInstance(getContext());
            User user = null;

			for(int i = 0; i < friends.size(); i++){
                user = friends.get(i);

                // check if user is me
				if( socialManager.getCurrentUser() != null && (user.getBriratecUserId() == socialManager.getCurrentUser().getBriratecUserId())) {
					you = friends.get(i);
					setRankString(i + 1);
					// The user's photo is requested only once; later refreshes come through
					// refreshImages.
					if(youPicture == null) {
						setProfilePictureForYou();
					}
					otherFriendsSteps[i] = you.getSteps();

                    if((i-1) >= 0){
                        long previousLeaderId = -1;
                        if (leader != null){
                            previousLeaderId = leader.getBriratecUserId();
                        }
                        leader = friends.get(i-1);
                        // A new leader photo is loaded only when the leader id differs from the
                        // previous one or no picture exists yet. The -1 default forces a load when
                        // there was no leader before.
                        if (leader.getBriratecUserId() != previousLeaderId || leaderPicture == null) {
							setProfilePictureForLeader();
						}
                    } else {
                        // The user is first, so nobody leads; clearing the picture as well makes
                        // onDraw skip the leader.
                        leader = null;
                        leaderPicture = null;
                    }

					if((i+1) < friends.size()){
                        long prevChaserId = -1;
                        if (chaser != null){
                            prevChaserId = chaser.getBriratecUserId();
                        }
						chaser = friends.get(i+1);
                        // Same reuse rule as for the leader: reload only on a different id or a
                        // missing picture.
                        if(chaser.getBriratecUserId() != prevChaserId || chaserPicture == null) {
						    setProfilePictureForChaser();
                        }
					} else {
						// The user is last, so there is no chaser to draw.
						chaser = null;
						chaserPicture = null;
					}
					Log.v("INFO", "Leaderboard Tile Me " + user.getFirstName() + ":" + user.getSteps());
				} else {
					Log.v("INFO", "Leaderboard Tile Updated " + user.getFirstName() + ":" + user.getSteps());
					otherFriendsSteps[i] = user.getSteps();
				}

				// Only the first entry's steps set the scale, so the first entry always lands
				// inside the graph.
				if(i == 0) {
					setMaxCurrentScaleFromSteps(user.getSteps());
				}
			}

			// With at most one entry, the user has no friends shown, so the add-friends prompt
			// image is built instead.
			if(friends.size() <= 1) {
				makeAddFriendsImage();
			}
		}
		this.invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		ProfilePhotoLibrary.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// height available for the graph below the title
		graphHeight = (int) (getHeight() - this.titleTextPaint.getTextSize() - getPaddingTop());

		graphPaint.setStrokeWidth(1);
		graphStartX = (int) (getPaddingLeft() + this.graphPaint.measureText(this.graphStartString));
		// The stop label width is measured with the current graphStopString, so graphStopX
		// reflects the label text at the time of this resize.
		graphStopX = (int) (getWidth() - getPaddingRight() - this.graphPaint.measureText(this.graphStopString));

		profilePictureOffset = (int) (getHeight() * 0.055f);
		// Photos are 26.5% of the tile height and sit 5.5% of it away from the graph line. For a
		// 400 px tile that is 106 px and 22 px.
		profilePictureSize = (int) (getHeight() * 0.265f);

		// sizes of the graph end marks and circle strokes scale with the tile height
		this.circleSize = graphHeight / 20;
		smallCirclePaint.setStrokeWidth(getHeight() * 0.016f);
		float bigCircleStrokeWidth = getHeight() * 0.0304f / 2.0f;
		bigCirclePaint.setStrokeWidth(bigCircleStrokeWidth);

		// Photos loaded before the first layout were skipped because profilePictureSize was 0, so
		// they are requested now at the real size.
		refreshImages();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// startY is the "y" for text positions and line positions. The remaining painting for the circle is relative to it.
		int startY = (int) (titleTextPaint.getTextSize() + getPaddingTop());

		// paint Title text
		canvas.drawText(titleString, getPaddingLeft(), startY,
				titleTextPaint);

		// paint Rank text
		int x = (int)(getPaddingLeft() + titleTextPaint.measureText(titleString));

        // The rank text follows the title directly on the same baseline.
        canvas.drawText(rankString, x, startY,rankTextPaint);

		// paint graph
		// text
		int graphTextY = (int) (titleTextPaint.getTextSize() + getPaddingTop() + graphPaint.getTextSize() / 2 + graphHeight / 2);
		canvas.drawText(graphStartString, getPaddingLeft(), graphTextY,
				graphPaint);
		canvas.drawText(graphStopString, (int) (getWidth() - getPaddingRight()
				- graphPaint.measureText(graphStopString)),
				graphTextY,
				graphPaint);

		// lines
		canvas.drawLine(graphStartX, (startY + graphHeight / 2), graphStopX, (startY + graphHeight / 2), graphPaint);
		// Short vertical marks at both ends span circleSize above and below the centre line.
		canvas.drawLine(graphStartX, (startY - this.circleSize + graphHeight / 2),
				graphStartX, (startY + this.circleSize + graphHeight / 2), graphPaint);
		canvas.drawLine(graphStopX, (startY - this.circleSize + graphHeight / 2),
				graphStopX, (startY + this.circleSize + graphHeight / 2), graphPaint);

		smallCirclePaint.setColor(defaultOutsideColor);
		circleInsidePaint.setColor(defaultInsideColor);

		// Plain grey circles for every entry, including the user and the neighbours, who get drawn
		// over again below. Values at or above currentScale are left out.
		for (int i : otherFriendsSteps) {
			if (i < currentScale) {
				drawCircleIndicatorAtOffset(canvas, ((float) i) / currentScale, smallCirclePaint, circleInsidePaint);
			}
		}

		// Highlighted circles get a white fill instead of the default grey.
		circleInsidePaint.setColor(whiteColor);
        boolean isUp = false;

		// draw chaser
		if(chaser != null && chaserPicture != null) {
			smallCirclePaint.setColor(blueColor);
			// steps / currentScale is float division because currentScale is a float. For 7,500
			// steps on a 15,000 scale the offset is 0.5, the middle of the graph.
			drawCircleIndicatorAtOffsetWithPictureTail(canvas, chaser.getSteps() / currentScale, smallCirclePaint, circleInsidePaint, isUp);
			// The photo is drawn after its tail so the end of the tail is hidden beneath it.
			drawPictureAtOffset(canvas, chaserPicture, chaser.getSteps() / currentScale, isUp);
		}

		// draw you
		if(you != null && youPicture != null) {
			smallCirclePaint.setColor(greenColor);
            // Only the current user's photo goes above the line; the chaser and the leader hang
            // below it.
            isUp = true;
			drawCircleIndicatorAtOffsetWithPictureTail(canvas, you.getSteps() / currentScale, smallCirclePaint, circleInsidePaint, isUp);
			drawPictureAtOffset(canvas, youPicture, you.getSteps() / currentScale, isUp);
		}

		// draw leader
		if(leader != null && leaderPicture != null) {
			smallCirclePaint.setColor(orangeColor);
            isUp = false;
            // The leader is drawn last, so it covers the chaser or the user where they overlap.
            drawCircleIndicatorAtOffsetWithPictureTail(canvas, leader.getSteps() / currentScale, smallCirclePaint, circleInsidePaint, isUp);
			drawPictureAtOffset(canvas, leaderPicture, leader.getSteps() / currentScale, isUp);
		}

		// draw add friends text and picture
		if(friends != null && friends.size() <= 1) {
			// With no friends the prompt sits at a fixed 30% along the graph rather than at a step
			// count.
			float ADD_FRIENDS_PLACEMENT = 0.3f;
			smallCirclePaint.setColor(blueColor);
            isUp = false;
            drawCircleIndicatorAtOffsetWithPictureTail(canvas, ADD_FRIENDS_PLACEMENT, smallCirclePaint,circleInsidePaint, isUp);
			drawPictureAtOffset(canvas, addFriendsImage, ADD_FRIENDS_PLACEMENT, isUp);

			addFriendsTextPaint.getTextBounds(addFriendsText, 0, addFriendsText.length(), rect);
			// The text starts at the picture centre plus a third of a picture width, just right of
			// the picture edge. Its baseline is the picture's vertical centre plus half the text
			// height, which centres the text against the image.
			canvas.drawText(addFriendsText, getXForOffset(ADD_FRIENDS_PLACEMENT) + profilePictureSize / 1.5f,
					getProfilePictureY(isUp) + profilePictureSize / 2 + rect.height() / 2, addFriendsTextPaint);
		}

		// restore default inside color for other circles
		circleInsidePaint.setColor(defaultInsideColor);
	}

	// draws circle between graph lines at offset from start of line
	private void drawCircleIndicatorAtOffset(Canvas canvas, float offset, Paint outsideColor, Paint insideColor) {
		int x = getXForOffset(offset);
		int y = (int) (titleTextPaint.getTextSize() + getPaddingTop()
				+ graphHeight / 2);

		// Radius is 2.65% of the tile height. The same radius is filled with the inside paint and
		// then stroked with the outline paint, so the ring covers the fill edge.
		float circleRadius = getHeight() * 0.053f / 2.0f;

		// draw inside color
		canvas.drawCircle(x, y, circleRadius, insideColor);
		// draw outline color
		canvas.drawCircle(x, y, circleRadius, outsideColor);
	}

	// draws line from graph toward the picture (above the graph if isUp, below otherwise) and the circle at offset
	private void drawCircleIndicatorAtOffsetWithPictureTail(Canvas canvas, float offset, Paint outsideColor, Paint insideColor, boolean isUp) {
		// draw line from graph to user
		int x = getXForOffset(offset);
		int y1 = (int) (titleTextPaint.getTextSize() + getPaddingTop() + graphHeight / 2);
		int y2 = y1;

		if (isUp) {
			// The tail is half a photo long. The photo begins profilePictureOffset from the line,
			// so the tail ends inside the photo area.
			y2 -= profilePictureSize / 2;
		} else {
			y2 += profilePictureSize / 2;
		}

		canvas.drawLine(x, y1, x, y2, outsideColor);
		drawCircleIndicatorAtOffset(canvas, offset, outsideColor, insideColor);
	}

	// gets the x offset for user circle given position on graph
	private int getXForOffset(float offSet) {
		// Maps offset 0..1 linearly onto the line with circleSize trimmed from each end. With
		// start 100, stop 900 and circleSize 10, the range is 110 to 890, and 0.5 gives 500.
		return (int) ((graphStartX + circleSize) + (graphStopX - circleSize - (graphStartX + circleSize)) * offSet);
	}

	// draws profile picture of user at offset at top (if isUp is true) or bottom (otherwise) of graph
	private void drawPictureAtOffset(Canvas canvas, BitmapDrawable picture, float offset, boolean isUp) {
		// The square photo is centred horizontally on its graph position and spans
		// profilePictureSize in both directions.
		rect.left = getXForOffset(offset) - (profilePictureSize / 2);
		rect.top = (int) getProfilePictureY(isUp);
		rect.right = rect.left + profilePictureSize;
		rect.bottom = rect.top + profilePictureSize;

		picture.setBounds(rect.left, rect.top, rect.right, rect.bottom);
		picture.draw(canvas);
	}

	// gets y coordinate for profile picture.  This should be at the top of graph (if isUp is true) or bottom if otherwise
	private float getProfilePictureY(boolean isUp) {

		// Above the line, the photo's bottom edge sits profilePictureOffset over the centre line.
		// Below it, the top edge sits the same distance under it.
		return isUp ? (getPaddingTop() + this.titleTextPaint.getTextSize()
				+ graphHeight / 2 - profilePictureSize - this.profilePictureOffset)
				: (getPaddingTop() + this.titleTextPaint.getTextSize()
				+ graphHeight / 2 + profilePictureOffset);
	}

	// applies circular border modifying bitmap
	private Bitmap applyCircleBorder(Bitmap bitmap, Paint borderPaint, int color) {
		// The stroke is centred on the arc, so the oval is inset by half the stroke width to keep
		// the whole ring inside the bitmap.
		float borderWidth = borderPaint.getStrokeWidth();
		// The colour is set on the shared paint passed in, so bigCirclePaint keeps the last frame
		// colour after each call.
		borderPaint.setColor(color);
		// Draws into the given bitmap, so it must be mutable.
		Canvas canvas = new Canvas(bitmap);
		RectF rectF = new RectF();
		rectF.left = borderWidth / 2;
		rectF.top = borderWidth / 2;
		rectF.right = canvas.getWidth() - borderWidth / 2;
		rectF.bottom = canvas.getHeight() - borderWidth / 2;
		canvas.drawArc(rectF, 0, 360, false, borderPaint);

		return bitmap;
	}

	private Bitmap getFriendPlaceholderBitmap(int color, Paint borderPaint) {
		if (this.friendPlaceHolder == null) {
			this.friendPlaceHolder = BitmapFactory.decodeResource(getResources(),
					R.drawable.friends_default_photo);
            // The decoded resource goes through ImageUtil's helpers with a size of 200 before it
            // is cached.
            this.friendPlaceHolder = ImageUtil.getRoundedRectBitmap(ImageUtil.createScaledBitmapIfNeeded(this.friendPlaceHolder, 200), 200);
        }

		// A mutable copy is bordered each time, so one cached placeholder serves every colour.
		return applyCircleBorder(friendPlaceHolder.copy(friendPlaceHolder.getConfig(), true), borderPaint, color);
	}

	// sets the circular profile picture as background for user
	private void setProfilePictureForUser(final int color, final Paint borderPaint, final User user, final OnSetDrawable setDrawable) {
		// Nothing is loaded before layout sets a positive size; onSizeChanged later calls
		// refreshImages to load again.
		if(this.profilePictureSize > 0) {
            // The URL comes from the photo library keyed by user id. Glide crops the result to a
            // circle before delivering it.
            String url = ProfilePhotoLibrary.getInstance().getProfilePhotoUrl(user.getBriratecUserId());
            Glide.with(getContext()).load(url).asBitmap().transform(new CropCircleTransformation(getContext())).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    // scale the photo to fit within the profile picture size
                    Bitmap newBitmap = TransformationUtils.fitCenter(resource, Glide.get(getContext()).getBitmapPool(), profilePictureSize, profilePictureSize);
                    // Fits the circular bitmap into a profilePictureSize square using Glide's
                    // bitmap pool, then adds the coloured frame.
                    setDrawable.onSet(applyCircleBorder(newBitmap, borderPaint, color));
                }
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // If loading fails, the bordered default photo is used, so the person is still
                    // drawn.
                    setDrawable.onSet(getFriendPlaceholderBitmap(color, borderPaint));
                }
            });
        }
	}

	private void setMaxCurrentScaleFromSteps(int steps) {
		int INCREMENT = 5000;
		// Rounds up to the next multiple of 5,000 strictly above steps, never below the current
		// scale. For 12,300 steps: (17,300 / 5,000) * 5,000 = 15,000, shown as 15. For 4,000 steps
		// the result is 5,000, so the scale stays 10,000.
		currentScale = Math.max(currentScale, ((steps + INCREMENT) / INCREMENT) * INCREMENT);
		// The stop label is rebuilt in thousands to match the new scale.
		graphStopString = String.format(getResources().getString(R.string.graph_stop_string), String.valueOf((int) (currentScale / 1000f)));
	}

	private void setRankString(int rank){
		String theRank = String.valueOf(rank);
		// The suffix resource is chosen by the last digit of the rank only: 22 uses rank_2, 14
		// uses rank_other. The chosen text is then inserted into the rank template.
		if(theRank.endsWith("1")){
			theRank = String.format(getResources().getString(R.string.rank_1), rank);
		} else if(theRank.endsWith("2")){
			theRank = String.format(getResources().getString(R.string.rank_2), rank);
		} else if(theRank.endsWith("3")) {
			theRank = String.format(getResources().getString(R.string.rank_3), rank);
		} else{
			theRank = String.format(getResources().getString(R.string.rank_other), rank);
		}
		rankString = String.format(getResources().getString(R.string.TILES_LEADERBOARD_RANK), theRank);
	}

	private void makeAddFriendsImage() {
		// The frame colour is set here because giveHighlightToBitmap reads it from bigCirclePaint
		// below.
		bigCirclePaint.setColor(blueColor);

		// A white layer sits under the icon so its transparent parts come out white.
		ColorDrawable whiteSquare = new ColorDrawable(getResources().getColor(R.color.white));
		Drawable[] layers = {
			whiteSquare,
			getResources().getDrawable(R.drawable.add_friends_icon_new)
		};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		// The bitmap is sized from the layer drawable's intrinsic size, and the layers are
		// rendered into it.
		Bitmap bmp = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		layerDrawable.draw(new Canvas(bmp));

		// The rendered icon goes through ImageUtil's helpers with size 200 and gets a blue
		// highlight at the big-circle stroke width.
		Bitmap convBm = ImageUtil.createScaledRoundedRectBitmap(bmp, 200);
		ImageUtil.giveHighlightToBitmap(convBm, bigCirclePaint.getColor(), bigCirclePaint.getStrokeWidth());
		addFriendsImage = new BitmapDrawable(getResources(), convBm);
	}

	public void setProfilePictureForYou() {
		// Each of the three setters loads one person's photo with their frame colour. The callback
		// stores the drawable and invalidates so the next onDraw shows it.
		setProfilePictureForUser(greenColor, bigCirclePaint, you, new OnSetDrawable() {
			@Override
			public void onSet(Bitmap bmp) {
				youPicture = new BitmapDrawable(getResources(), bmp);
				invalidate();
			}
		});
	}

	public void setProfilePictureForChaser() {
		setProfilePictureForUser(blueColor, bigCirclePaint, chaser, new OnSetDrawable() {
			@Override
			public void onSet(Bitmap bmp) {
				chaserPicture = new BitmapDrawable(getResources(), bmp);
				invalidate();
			}
		});
	}

	public void setProfilePictureForLeader() {
		setProfilePictureForUser(orangeColor, bigCirclePaint, leader, new OnSetDrawable() {
			@Override
			public void onSet(Bitmap bmp) {
				leaderPicture = new BitmapDrawable(getResources(), bmp);
				invalidate();
			}
		});
	}

	/**
	 * Requests fresh photos for whoever is currently shown and rebuilds the add-friends image when
	 * the list has at most one entry.
	 */
	public void refreshImages() {
		if (chaser != null) {
			setProfilePictureForChaser();
		}
		if (leader != null) {
			setProfilePictureForLeader();
		}
		if (you != null) {
			setProfilePictureForYou();
		}
		if (friends != null && friends.size() <= 1) {
			makeAddFriendsImage();
		}

		invalidate();
	}

	@Override
	public BriratecMainActivity.FragmentType getFragmentType() {
		return BriratecMainActivity.FragmentType.LEADERBOARD;
	}
}
