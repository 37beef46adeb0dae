/*
 * Accepts or rejects objects as anchors. A value passes validate only if it is an Anchor and, when
 * a set of allowed anchors was given, it equals one of them. Both constructors check every element
 * first and then copy the elements into a private list. A null array or list leaves the field
 * null, which lets any Anchor pass.
 */
package com.fensanix.graphics;

import com.fensanix.generic.constraint.CustomizedConstraint;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a constraint checking for an anchor.
 * 
 */
public class AnchorConstraint implements CustomizedConstraint {

	private final List anchors;

	public AnchorConstraint(Anchor[] anchors) {
		if (anchors != null) {
			for (int i = 0; i < anchors.length; i++) {
				if (anchors[i] == null)
					throw new InvalidArgumentException(
							"can't create AnchorConstraint. reason: given objects mustn't be <<null>>");
			}
			this.anchors = new ArrayList(anchors.length);
			for (int i = 0; i < anchors.length; i++)
				this.anchors.add(anchors[i]);
		} else
			this.anchors = null;
	}

	public AnchorConstraint(List anchors) {
		if (anchors != null) {
			for (Iterator iter = anchors.iterator(); iter.hasNext();) {
				Object o;
				// A null element fails instanceof here, so it is rejected like any other object
				// that is not an Anchor.
				if (!((o = iter.next()) instanceof Anchor))
					throw new InvalidArgumentException(
							"can't create AnchorConstraint. reason: given objects must be an instance of Anchor");
			}
			// The list is copied, so later changes to the caller's list don't change which anchors
			// pass validate.
			this.anchors = new ArrayList(anchors);
		} else
			this.anchors = null;
	}

	public boolean validate(Object argument) {
		if (argument == null)
			throw new InvalidArgumentException("Argument may not be null.");
		if (argument instanceof Anchor) {
			Anchor anchor = (Anchor) argument;
			if (this.anchors != null) {
				// stays true as long as the anchor has not been found
				boolean notFound = true;
				for (Iterator iter = anchors.iterator(); iter.hasNext()
						&& notFound;) {
					Anchor nextAnchor = (Anchor) iter.next();
					if (nextAnchor.equals(anchor))
						notFound = false;
				}
				if (notFound)
					return false;
			}
			return true;
		}
		return false;
	}
}
