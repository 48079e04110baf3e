package com.onelearncommonlibrary.customs;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Path that records its moveTo and lineTo calls, so that it can be serialised and is
 * rebuilt from the recorded points when read back.
 */
public class CustomPath extends Path implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MOVE = 0;
	private static final int LINE = 1;

	private List<PathAction> actions = new ArrayList<PathAction>();

	@Override
	public void moveTo(float x, float y) {
		actions.add(new PathAction(MOVE, x, y));
		super.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		actions.add(new PathAction(LINE, x, y));
		super.lineTo(x, y);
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
			}
		}
	}

	private static class PathAction implements Serializable {

		private static final long serialVersionUID = 1L;

		private int type;
		private float x1;
		private float y1;

		PathAction(int type, float x1, float y1) {
			this.type = type;
			this.x1 = x1;
			this.y1 = y1;
		}
	}
}
