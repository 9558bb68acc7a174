/*
 * Lays out tiles in a two-column grid, lets the user reorder them by long-press dragging, and
 * reports their order as save types. Tiles form a list linked through next and previous, with
 * firstTile and lastTile as its ends, and measuring, layout, drawing, touch handling and saving
 * all walk that list in the same order. layoutTiles gives each tile in the list a targetPoint,
 * which is then used for placement and height. A long click swaps the touched tile for a same-size
 * ghost in the list. Move events slide the ghost to the tile under the finger while the real tile
 * follows the finger. Release puts the tile where the ghost sits and marks the configuration
 * changed.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.app.android.R;
import com.briratec.app.android.features.journal.JournalTile;
import com.briratec.app.android.fragments.TilesFragment;
import com.briratec.app.android.listeners.OnDeviceUpdatedListener;
import com.briratec.app.util.PeripheralUtil;

import java.util.ArrayList;
import java.util.List;

public class DraggableTileView extends ViewGroup implements View.OnTouchListener, View.OnLongClickListener, View.OnClickListener {

	/**
	 * Passed to Tile.onClick when a tile is tapped.
	 */
	private TilesFragment.FragmentLauncher fragmentLauncher;

	/**
	 * While set, this tile is unlinked from the list but stays a child view, so it is drawn
	 * wherever the move handler places it.
	 */
	private Tile draggedTile;
	/**
	 * Same-size placeholder that holds the dragged tile's slot in the list; it is never added as a
	 * child view.
	 */
	private Tile ghostTile;

	public Tile firstTile;
	private Tile lastTile;
	
	private GradientDrawable shadowGradient;
	
	/**
	 * Last touch position, kept because onClick and onLongClick receive no coordinates.
	 */
	private int clickX;
	private int clickY;
	
	public enum TileSaveType {
		TILE_CONTENT_STEPS,
		TILE_CONTENT_STAIRS,
		TILE_CONTENT_TIME,
		TILE_CONTENT_DISTANCE,
		TILE_CONTENT_CALORIES,
		TILE_CONTENT_SLEEP,
		TILE_CONTENT_LEADERBOARD,
		TILE_CONTENT_CHAT,
		TILE_CONTENT_PLAY,
		TILE_CONTENT_MYLAND,
		TILE_CONTENT_NUM,
		TILE_CONTENT_WALGREENS,
		TILE_CONTENT_STORE,
		TILE_CONTENT_HEARTRATE,
		TILE_CONTENT_STRESS,
		TILE_CONTENT_HEALTH_STATUS,
        TILE_CONTENT_CUSTOMER_SUPPORT,
        TILE_CONTENT_JOURNAL_PAIN,
        TILE_CONTENT_JOURNAL_ANXIETY,
        TILE_CONTENT_JOURNAL_SLEEP_QUALITY
		;
		
		/**
		 * Matching is case-insensitive against the constant names, so "tile_content_steps" gives
		 * TILE_CONTENT_STEPS; an unknown or null name gives null.
		 */
		public static TileSaveType getTileSaveTypeFromName(String name) {
			TileSaveType[] types = TileSaveType.values();
			
			for (TileSaveType type : types) {
				if (type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Set after each drop; callers read and reset it through isConfigChanged and setConfigChanged.
	 */
	private boolean configChanged = false;

	
	public DraggableTileView (Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own touch, long-click and click listener, so onTouch records the
		// position before the click handlers look it up.
		this.setOnTouchListener(this);
		this.setOnLongClickListener(this);
		this.setOnClickListener(this);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setShadow();
	}
	
	public void setFragmentLauncher(TilesFragment.FragmentLauncher fl) {
		this.fragmentLauncher = fl;
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int gutter;
        // The acer build has no gutter
        switch ("sbw") {
            case "acer":
                gutter = 0;
                break;
            default:
                // With the switch value shown the default case applies: a 1080 px width gives a
                // gutter of (int) 21.6 = 21.
                gutter = (int) (measuredWidth * 0.02);
                break;
        }

		// Half the gutter rounded up, 11 for a gutter of 21.
		int spacing = (int) Math.ceil(gutter / 2.);
		
		// Two units and their gaps fill the row: 1080 / 2 - (21 + 11) = 508 per unit.
		int sizeOfOneUnit = measuredWidth / 2 - (gutter + spacing);
		
		Tile walker = firstTile;
		
		while (walker != null) {
			// A two-unit tile may span both units plus the gutter between them, 2 * 508 + 21 =
			// 1037; every tile is at most one unit high.
			int width = MeasureSpec.makeMeasureSpec(walker.size * sizeOfOneUnit + (walker.size - 1) * gutter, MeasureSpec.AT_MOST);
			int height = MeasureSpec.makeMeasureSpec(sizeOfOneUnit, MeasureSpec.AT_MOST);
			
			walker.measure(width, height);
			walker = walker.next;
		}
		
		if (firstTile != null) {
			// Positions must be known here, since the view height is taken from the last tile's
			// target point.
			this.layoutTiles(measuredWidth - gutter, gutter);
		}
		
		int viewHeight = 0;
		if (lastTile != null) {
			// The height reaches the bottom of the last row plus one gutter; with no tiles it is
			// zero.
			viewHeight = lastTile.targetPoint.y + lastTile.getMeasuredHeight() + gutter;
		}
		
		this.setMeasuredDimension(measuredWidth, viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Tile walker = firstTile;
		int gutter;
        // The acer build has no gutter
        switch ("sbw") {
            case "acer":
                gutter = 0;
                break;
            default:
                gutter = (int) (this.getWidth() * 0.02);
                break;
        }
		// The gutter is stored as padding so addTile and the drag handlers can read it back
		// through getPaddingLeft and getPaddingRight.
		this.setPadding(gutter, gutter, gutter, gutter);
		
		while (walker != null) {
			this.layoutTiles(this.getWidth() - gutter, gutter);
			// Each tile is placed at the target point layoutTiles computed, using its measured
			// size.
			walker.layout(walker.targetPoint.x, walker.targetPoint.y, walker.targetPoint.x + walker.getMeasuredWidth(), walker.targetPoint.y + walker.getMeasuredHeight());
			walker.updatePositionsWithAnimations(true);
			walker = walker.next;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Tile walker = this.firstTile;
		
		while (walker != null) {
			// A 2 px strip under each tile in the list, fading from the shadow colour to
			// transparent, forms its shadow.
			shadowGradient.setBounds(walker.getLeft(), walker.getBottom(), walker.getRight(), walker.getBottom() + 2);
			shadowGradient.draw(canvas);
			walker = walker.next;
		}
	}
	
	private void setShadow () {
		shadowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int [] {this.getResources().getColor(R.color.shadow), this.getResources().getColor(android.R.color.transparent)});
	}
	
	/**
	 * Add a tile to the end of the view and recompute the positions of all tiles.
	 * @param t the tile to append
	 */
	public void addTile (Tile t) {
		// The tile becomes a child view first, then is linked after the current last tile; the
		// first tile added becomes firstTile instead.
		this.addView(t);
		
		if (this.firstTile == null) {
			this.firstTile = t;
		} else {
			t.insertAfterTile(this.lastTile);
		}
		
		this.lastTile = t;
		
		this.layoutTiles(this.getWidth() - this.getPaddingRight(), this.getPaddingLeft());
		// All positions are recomputed, but only the new tile is updated here.
		t.updatePositionsWithAnimations(false);
	}
	
	@Override
	public boolean onTouch (View view, MotionEvent event) {
		// Stored for every event, so the click and long-click handlers find the tile under the
		// latest touch.
		this.clickX = (int) event.getX();
		this.clickY = (int) event.getY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			
			if (this.draggedTile != null) {
				// The dragged tile is centred on the finger directly with layout, outside
				// layoutTiles.
				this.draggedTile.layout(clickX - draggedTile.getWidth() / 2, clickY - draggedTile.getHeight() / 2, clickX + draggedTile.getWidth() / 2, clickY + draggedTile.getHeight() / 2);
				// The dragged tile cannot be found here because it is no longer in the list.
				Tile targetTile = this.tileAtLocation(this.clickX, this.clickY);
				
				// Nothing moves while the finger stays over the ghost or over empty space.
				if (targetTile != this.ghostTile && targetTile != null) {
					// A two-unit ghost fills a whole row, so a target in the right column on an
					// earlier row is moved back one, and one in the left column on a later row is
					// moved forward one, to keep rows whole.
					if (this.ghostTile.size == 2) {
						// Column test: with a 1080 px width, a tile at x = 550 is right of 540,
						// and one at x = 21 is left of it.
						if (targetTile.targetPoint.x > ((double) this.getWidth()) / 2.) {
							if (targetTile.comesBeforeTile(this.ghostTile) && targetTile.previous != null) {
								targetTile = targetTile.previous;
							}
						} else {
							if (!targetTile.comesBeforeTile(this.ghostTile) && targetTile.next != null) {
								targetTile = targetTile.next;
							}
						}
					}

                    switch ("sbw") {
                        case "acer":
                            break;
                        default:
                            // When the target is a two-unit tile that is not last, the ghost's
                            // neighbour (previous when the ghost is in the right column, next when
                            // in the left) is moved beside the target first. moveGhostTileTo only
                            // acts on the ghostTile field, so the field points at that neighbour
                            // for the call and is restored afterwards.
                            if (targetTile.size == 2 && this.lastTile != targetTile) {
                                Tile tempGhost = this.ghostTile;

                                if (this.ghostTile.targetPoint.x > ((double) this.getWidth()) / 2.) {
                                    // The ghost tile is in the right column
                                    if (ghostTile.previous != targetTile) {
                                        this.ghostTile = ghostTile.previous;
                                    }
                                } else {
                                    // The ghost tile is in the left column
                                    if (ghostTile.next != targetTile) {
                                        this.ghostTile = ghostTile.next;
                                    }
                                }

                                // A ghost at an end of the list may have no such neighbour,
                                // leaving the field null, so the extra move is skipped.
                                if (this.ghostTile != null) {
                                    this.moveGhostTileTo(targetTile);
                                }

                                this.ghostTile = tempGhost;
                            }
                            break;
                    }

					this.moveGhostTileTo(targetTile);
					
					// Positions are recomputed from the new order, and every tile in the list,
					// ghost included, is updated toward its target.
					this.layoutTiles(this.getWidth() - this.getPaddingRight(), this.getPaddingLeft());
					this.updateTileLocationsWithAnimations();
				}
				
				this.invalidate();
			}
			
			break;
		case MotionEvent.ACTION_UP:
			
			if (this.draggedTile != null) {
				// The dropped tile takes the ghost's place: it is linked after the ghost, the
				// ghost is unlinked, and any end pointer that held the ghost moves to the tile.
				this.draggedTile.insertAfterTile(this.ghostTile);
				this.ghostTile.removeTile();

                this.firstTile = this.ghostTile == this.firstTile ? this.draggedTile : this.firstTile;
                this.lastTile = this.ghostTile == this.lastTile ? this.draggedTile : this.lastTile;

				this.ghostTile = null;
				this.draggedTile = null;
				
				this.layoutTiles(this.getWidth() - this.getPaddingRight(), this.getPaddingLeft());
				this.updateTileLocationsWithAnimations();
				
				// Returns touch events to the parent, undoing the request made when the drag
				// began.
				this.getParent().requestDisallowInterceptTouchEvent(false);
				
				// requestLayout lets onMeasure recompute the view height for the new order.
				this.requestLayout();

				configChanged = true;
			}
			
			break;
		}

		// Events are consumed only during a drag; on release the drag state is already cleared, so
		// false is returned.
		return draggedTile != null;
	}

	@Override
	public void onClick (View v) {
		// A tap on a gap between tiles finds no tile and does nothing.
		Tile clickedTile = tileAtLocation(this.clickX, this.clickY);
		
		if (clickedTile != null) {
			clickedTile.onClick(this.fragmentLauncher);
		}
	}
	
	@Override
	public boolean onLongClick (View v) {
		// A long click during a drag is ignored.
		if (this.draggedTile == null) {
			this.draggedTile = this.tileAtLocation(clickX, clickY);

			if (this.draggedTile != null) {
				// The ghost gets the dragged tile's size and is measured against that tile's
				// current width and height.
				this.ghostTile = new Tile(this.getContext(), null, this.draggedTile.size);
				
				int width = MeasureSpec.makeMeasureSpec(this.draggedTile.getWidth(), MeasureSpec.UNSPECIFIED);
				int height = MeasureSpec.makeMeasureSpec(this.draggedTile.getHeight(), MeasureSpec.UNSPECIFIED);
				ghostTile.measure(width, height);
				// The ghost is linked after the tile before the tile is unlinked, so it takes
				// exactly that slot; the end pointers still refer to the dragged tile and are
				// moved to the ghost next.
				this.ghostTile.insertAfterTile(this.draggedTile);
				this.draggedTile.removeTile();

                this.lastTile = this.draggedTile == this.lastTile ? this.ghostTile : this.lastTile;
                this.firstTile = this.draggedTile == this.firstTile ? this.ghostTile : this.firstTile;

				this.layoutTiles(this.getWidth() - this.getPaddingRight(), this.getPaddingLeft());
				this.updateTileLocationsWithAnimations();
				
				// Keeps the parent from intercepting the move events that follow.
				this.getParent().requestDisallowInterceptTouchEvent(true);

				// Returning true consumes the long click.
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Moves the ghost next to the target, updating firstTile and lastTile before the relinking,
	 * while the old neighbours are still known. It goes after the target when it was earlier in the
	 * list, and before it otherwise.
	 */
	private void moveGhostTileTo (Tile targetTile) {
		// A target at the head always gets the ghost inserted before it, and a target at the tail
		// always gets it inserted after, so in both cases the ghost becomes that end.
		if (targetTile == this.firstTile) {
			this.firstTile = this.ghostTile;
		} else if (this.ghostTile == this.firstTile) {
			this.firstTile = this.ghostTile.next;
		}
		
		if (this.ghostTile == this.lastTile) {
			this.lastTile = this.ghostTile.previous;
		} else if (targetTile == this.lastTile) {
			this.lastTile = this.ghostTile;
		}
		
		// Example: for A G B C with target C, G is earlier, so it is reinserted after C, giving A
		// B C G with G as lastTile; for A B G with target A, G goes before A and becomes
		// firstTile.
		if (this.ghostTile.comesBeforeTile(targetTile)) {
			this.ghostTile.removeTile();
			this.ghostTile.insertAfterTile(targetTile);
		} else {
			this.ghostTile.removeTile();
			this.ghostTile.insertBeforeTile(targetTile);
		}
	}
	
	/**
	 * Get the tile located at the given location.
	 * @param x the x location of the touch
	 * @param y the y location of the touch
	 * @return the matched tile
	 */
	private Tile tileAtLocation (int x, int y) {
		// Walks in list order and returns the first tile whose containsPoint accepts the stored
		// touch position, or null when none does.
		Tile retval = this.firstTile;
		
		while (retval != null) {
			if (retval.containsPoint(clickX, clickY)) {
				return retval;
			}
			
			retval = retval.next;
		}
		
		return retval;
	}
	
	/**
	 * Updates the location of all the tiles within the view by starting animations.
	 */
	private void updateTileLocationsWithAnimations() {
		Tile walker = this.firstTile;
		
		while (walker != null) {
			walker.updatePositionsWithAnimations(true);
			walker = walker.next;
		}
	}
	
	/**
	 * Builds the save order by mapping each tile's class, and for activity and journal tiles its
	 * category, to a save type. Tiles with no mapping add nothing, so the result can be shorter
	 * than the tile count; a ghost left by an unfinished drag is a plain Tile and adds nothing.
	 */
	public List<TileSaveType> getListOfTiles() {
		Tile walker = this.firstTile;
		List<TileSaveType> retval = new ArrayList<>();
		
		while (walker != null) {
			if (walker instanceof ActivityProgressTile) {
				ActivityProgressTile t = (ActivityProgressTile) walker;
				
				switch (t.currentCategory) {
				case STEP:
					retval.add(TileSaveType.TILE_CONTENT_STEPS);
					break;
				case STAIR:
					retval.add(TileSaveType.TILE_CONTENT_STAIRS);
					break;
				case DISTANCE:
					retval.add(TileSaveType.TILE_CONTENT_DISTANCE);
					break;
				case ACTIVITY_MINUTES:
					retval.add(TileSaveType.TILE_CONTENT_TIME);
					break;
				case CALORIE:
					retval.add(TileSaveType.TILE_CONTENT_CALORIES);
					break;
				case SLEEP:
					retval.add(TileSaveType.TILE_CONTENT_SLEEP);
					break;
				default:
					break;
				}
			}  else if (walker instanceof LeaderboardTile) {
				retval.add(TileSaveType.TILE_CONTENT_LEADERBOARD);
			} else if (walker instanceof DeviceTile) {
				retval.add(TileSaveType.TILE_CONTENT_PLAY);
			} else if (walker instanceof ChatTile) {
				retval.add(TileSaveType.TILE_CONTENT_CHAT);
			} else if (walker instanceof MyLandTile) {
				retval.add(TileSaveType.TILE_CONTENT_MYLAND);
			} else if (walker instanceof WalgreensTile) {
				retval.add(TileSaveType.TILE_CONTENT_WALGREENS);
			} else if (walker instanceof StoreTile) {
				retval.add(TileSaveType.TILE_CONTENT_STORE);
			} else if (walker instanceof HeartrateTile) {
				retval.add(TileSaveType.TILE_CONTENT_HEARTRATE);
			} else if (walker instanceof CustomerSupportTile) {
                retval.add(TileSaveType.TILE_CONTENT_CUSTOMER_SUPPORT);
            } else if (walker instanceof JournalTile) {
                switch (((JournalTile) walker).getType()) {
                    case PAIN:
                        retval.add(TileSaveType.TILE_CONTENT_JOURNAL_PAIN);
                        break;
                    case ANXIETY:
                        retval.add(TileSaveType.TILE_CONTENT_JOURNAL_ANXIETY);
                        break;
                    case SLEEP:
                        retval.add(TileSaveType.TILE_CONTENT_JOURNAL_SLEEP_QUALITY);
                        break;
                }
            }
			
			walker = walker.next;
		}
		
		return retval;
	}

	/**
	 * Assigns a target position to every tile, filling rows left to right.
	 * @param maxX the right edge a tile may not cross
	 * @param padding the space around and between tiles
	 */
	private void layoutTiles(int maxX, int padding) {
		Tile walker = this.firstTile;
		// Example with padding 21 and maxX 1059: tiles 508 wide get x = 21, then 550 on the first
		// row, and a third would start at 1079, past 1059, so it wraps to x = 21 one row down.
		int x = padding;
		int y = padding;

		while (walker != null) {
			// Only target points are set here; the tiles themselves move when laid out or
			// animated.
			walker.targetPoint = new Point(x, y);

			if (walker.next != null) {
				// Only the following tile's width decides the wrap, and the row advances by the
				// current tile's height alone.
				x = walker.targetPoint.x + walker.getMeasuredWidth() + padding;

				// Wrap to the next row when the following tile doesn't fit
				if (walker.next.getMeasuredWidth() + x > maxX) {
					x = padding;
					y += walker.getMeasuredHeight() + padding;
				}
			}

			walker = walker.next;
		}
	}

    /**
     * Returns the first tile in list order whose class matches the type. Any activity progress
     * tile matches all five activity types listed, and any journal tile matches all three journal
     * types, whatever its category. Types not named in the condition yield null.
     */
    public Tile getTileFromType(TileSaveType type) {
        Tile walker = firstTile;

        while (walker != null) {
            if ((walker instanceof ActivityProgressTile && (type == TileSaveType.TILE_CONTENT_STEPS ||
                    type == TileSaveType.TILE_CONTENT_CALORIES ||
                    type == TileSaveType.TILE_CONTENT_STAIRS ||
                    type == TileSaveType.TILE_CONTENT_DISTANCE ||
                    type == TileSaveType.TILE_CONTENT_TIME)) ||
                    (walker instanceof LeaderboardTile && type == TileSaveType.TILE_CONTENT_LEADERBOARD) ||
                    (walker instanceof DeviceTile && type == TileSaveType.TILE_CONTENT_PLAY) ||
                    (walker instanceof ChatTile && type == TileSaveType.TILE_CONTENT_CHAT) ||
                    (walker instanceof WalgreensTile && type == TileSaveType.TILE_CONTENT_WALGREENS) ||
                    (walker instanceof StoreTile && type == TileSaveType.TILE_CONTENT_STORE) ||
                    (walker instanceof HeartrateTile && type == TileSaveType.TILE_CONTENT_HEARTRATE) ||
                    (walker instanceof JournalTile && (type == TileSaveType.TILE_CONTENT_JOURNAL_PAIN || type == TileSaveType.TILE_CONTENT_JOURNAL_ANXIETY || type == TileSaveType.TILE_CONTENT_JOURNAL_SLEEP_QUALITY))) {
                return walker;
            }

            walker = walker.next;
        }

        return null;
    }

    public void updateDevice(PeripheralUtil.Device device) {
        Tile walker = this.firstTile;

        while (walker != null) {
            // Only tiles listening for device updates are notified
            if (walker instanceof OnDeviceUpdatedListener) {
                ((OnDeviceUpdatedListener)walker).onDeviceUpdated(device);
            }

            walker = walker.next;
        }
    }

    public void removeTileIfExists(TileSaveType tileType) {
        Tile tileToRemove = getTileFromType(tileType);

        if (tileToRemove != null) {
            // The tile is unlinked as well, so it is no longer laid out or saved.
            this.firstTile = tileToRemove == this.firstTile ? tileToRemove.next : this.firstTile;
            this.lastTile = tileToRemove == this.lastTile ? tileToRemove.previous : this.lastTile;
            tileToRemove.removeTile();
            removeView(tileToRemove);
        }
    }

	@Override
	public void removeAllViews() {
		// The list ends and drag state are cleared as well, so no later walk reaches detached
		// tiles.
		super.removeAllViews();
		this.firstTile = null;
		this.lastTile = null;
		this.draggedTile = null;
		this.ghostTile = null;
	}

	public boolean isConfigChanged() {
		return configChanged;
	}

	public void setConfigChanged(boolean changed) {
		configChanged = changed;
	}
}
