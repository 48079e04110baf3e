package com.onelearncommonlibrary.customs;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Path that records its moveTo, lineTo and quadTo calls, so that it can be serialised and is
 * rebuilt from the recorded points when read back.
 */
public class CustomPath extends Path implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MOVE = 0;
	private static final int LINE = 1;
	private static final int QUAD = 2;

	private List<PathAction> actions = new ArrayList<PathAction>();

	@Override
	public void moveTo(float x, float y) {
		actions.add(new PathAction(MOVE, x, y, 0, 0));
		super.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		actions.add(new PathAction(LINE, x, y, 0, 0));
		super.lineTo(x, y);
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		actions.add(new PathAction(QUAD, x1, y1, x2, y2));
		super.quadTo(x1, y1, x2, y2);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		// The native path is new and empty here; replay the recorded points into it.
		for (PathAction action : actions) {
			switch (action.type) {
			case MOVE:
				super.moveTo(action.x1, action.y1);
				break;
			case LINE:
				super.lineTo(action.x1, action.y1);
				break;
			case QUAD:
				super.quadTo(action.x1, action.y1, action.x2, action.y2);
				break;
			}
		}
	}

	private static class PathAction implements Serializable {

		private static final long serialVersionUID = 1L;

		private int type;
		private float x1;
		private float y1;
		private float x2;
		private float y2;

		PathAction(int type, float x1, float y1, float x2, float y2) {
			this.type = type;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}
}
