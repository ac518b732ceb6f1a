/*
 * Menu entry that carries a Command and, when marked expandable, a submenu painted as a popup
 * beside its group. Key presses and releases are split: handleKey on an expanded entry forwards
 * keys to the submenu or closes it, while handleKeyUp performs the action, running the command for
 * a plain entry or opening the submenu for an expandable one. Digit keys 1 to 9 pick submenu
 * entries by position.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class SubMenuItem extends MenuItem {
	public final Command command;
	private ItemGroup subList;
	public boolean expandable;
	private int arrowWidth = 5;
	private int arrowTop;
	private int arrowHeight = 5;
	private boolean expanded;

	public SubMenuItem(Command cmd, Item form, Style style) {
		super(null, cmd.getLabel(), null, style);
		super.selectable = 3;
		this.command = cmd;
		super.parent = form;
	}

	public final void layoutItem(int x, int y) {
		int xx = x;
		int yy = y;
		if (this.expandable) {
			// Arrow width plus padding is taken off the space given to the label, then added back
			// to the measured width so the arrow sits on the right.
			int offset = this.arrowWidth + super.padding;
			xx -= offset;
			yy -= offset;
		}
		super.layoutItem(xx, yy);
		if (this.expandable) {
			super.x += this.arrowWidth + super.padding;
			if (this.arrowHeight > super.y)
				super.y = this.arrowHeight;
			else
				this.arrowTop = ((super.y - this.arrowHeight) / 2);
		}
	}

	public final void paintItem(int x, int y, int groupLeft, int groupRight,
			Graphics g) {
		super.paintItem(x, y, groupLeft, groupRight, g);
		if (this.expandable) {
			int arrowX = groupRight - this.arrowWidth;
			int arrowY = y + this.arrowTop;
			g.fillTriangle(arrowX, arrowY, groupRight, arrowY + this.arrowHeight
					/ 2, arrowX, arrowY + this.arrowHeight);
			if (this.expanded) {
				int startY = arrowY = y;
				int clipX = g.getClipX();
				int clipWidth = g.getClipWidth();
				int clipY = g.getClipY() - 1;
				int clipHeight = g.getClipHeight();
				int maxWidth = (clipWidth * 2) / 3;
				int popupWidth = this.subList.measureWidth(maxWidth, maxWidth);
				int popupHeight = this.subList.height;
				int posX = groupRight + super.padding;
				// Prefers the right of the group; failing that, aligns to the clip's right edge if
				// that leaves more than 10 pixels past groupLeft; otherwise places it left of the
				// group, not beyond clipX.
				if (posX + popupWidth < clipX + clipWidth)
					posX = groupRight + super.padding;
				else if (clipX + clipWidth - popupWidth > groupLeft + 10)
					posX = clipX + clipWidth - (popupWidth + 1);
				else
					posX = Math.max(groupLeft - popupWidth, clipX);
				// Overflow below the clip moves the popup up by the excess; top 100, height 80 and
				// clip bottom 160 give top 80, and it never goes above clipY.
				if (arrowY + popupHeight > clipY + clipHeight) {
					arrowY -= arrowY + popupHeight - (clipY + clipHeight);
					if (arrowY < clipY) {
						arrowY = clipY;
					}
				}
				this.subList.posX = (posX - groupLeft);
				this.subList.posY = (arrowY - startY);
				this.subList.setViewHeight(clipHeight);
				this.subList.paintRegion(posX, arrowY, posX, posX + popupWidth, g);
			}
		}
	}

	public final boolean handleKey(int key, int action) {
		if (this.expanded) {
			// LEFT closes the submenu unless it came from the 4 key, which instead reaches the
			// submenu as a digit.
			if ((action == Canvas.LEFT) && (key != Canvas.KEY_NUM4)) {
				dismiss();
			} else {
				boolean ret = this.subList.handleKey(key, action);
				if (!ret) {
					int ofs = key - Canvas.KEY_NUM1;
					if ((key >= Canvas.KEY_NUM1) && (key <= Canvas.KEY_NUM9) && (ofs < this.subList.size())) {
						SubMenuItem item = (SubMenuItem) this.subList.getItem(ofs);
						return item.dismiss();
					}
					dismiss();
				}
			}
			return true;
		}
		if ((this.expandable) && (this.selectable != 0)) {
			// FIRE or RIGHT on an expandable entry, and FIRE on a plain one, return dismiss() on
			// the press while handleKeyUp performs the action; presses from the 5 and 6 digit keys
			// are excluded.
			if (((action == Canvas.FIRE) && (key != Canvas.KEY_NUM5))
					|| ((action == Canvas.RIGHT) && (key != Canvas.KEY_NUM6)))
				return dismiss();
		} else if ((action == Canvas.FIRE) && (key != Canvas.KEY_NUM5)
				&& (this.selectable != 0))
			return dismiss();
		return super.handleKey(key, action);
	}

	public final boolean handleKeyUp(int key, int action) {
		if ((!super.armed) && (!this.expanded)) {
			return super.handleKeyUp(key, action);
		}
		if (this.expanded) {
			if ((action != Canvas.LEFT) || (key == Canvas.KEY_NUM4)) {
				boolean ret = this.subList.handleKeyUp(key, action);
				if (ret)
					return true;
				int num = key - Canvas.KEY_NUM1;
				if ((key >= Canvas.KEY_NUM1) && (key <= Canvas.KEY_NUM9)) {
					if ((num < this.subList.size())
							&& ((this.subList.getItem(num)).selectable != 0)) {
						SubMenuItem item = (SubMenuItem) this.subList.getItem(num);
						item.collapse();
						// Replays a FIRE release on the chosen entry with key 0; 0 is not the 5
						// key, so the FIRE checks in handleKeyUp accept it.
						item.handleKeyUp(0, Canvas.FIRE);
						return true;
					}
					return false;
				}
				if ((action == Canvas.UP) || (action == Canvas.DOWN)) {
					return false;
				}
			}
			setExpanded(false);
			collapse();
			return true;
		}
		if ((this.expandable) && (this.selectable != 0)) {
			if (((action == Canvas.FIRE) && (key != Canvas.KEY_NUM5))
					|| ((action == Canvas.RIGHT) && (key != Canvas.KEY_NUM6))) {
				collapse();
				setExpanded(true);
				return true;
			}
		} else if ((action == Canvas.FIRE) && (key != Canvas.KEY_NUM5)
				&& (this.selectable != 0)) {
			collapse();
			FormCanvas handler = getForm();
			handler.dispatchCommand(this.command);
			return true;
		}
		return super.handleKeyUp(key, action);
	}

	/**
	 * Both opening and closing put focus back on the first submenu entry; closing also scrolls the
	 * list to the top.
	 */
	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
		if (expanded)
			this.subList.setFocusIndex(0);
		else if (this.subList != null) {
			this.subList.setFocusIndex(0);
			this.subList.scrollTo(0, false);
		}
	}

	public final void setStyle(Style style) {
		super.setStyle(style);
		this.arrowWidth = super.font.getHeight();
		this.arrowHeight = this.arrowWidth;
	}

	public final boolean animate() {
		boolean repaint = super.animate();
		if (this.expanded) {
			if (super.focused) {
				repaint |= this.subList.animate();
			}
		}
		return repaint;
	}

	public final void onHide() {
		if (this.expandable) {
			this.subList.onHide();
			if (this.expanded) {
				setExpanded(false);
			}
		}
		super.onHide();
	}
}
