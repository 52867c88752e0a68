/*
 * Feeds malformed drawing commands to the LinePath, FillRect and Picture constructors and expects
 * each one to throw ShapeException. Picture also takes the list of attached files, and a Name that
 * matches no file in it is refused. The last test checks that cloning a Picture shares its image
 * object.
 */
package com.lorrivel.paintmail.shapes;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.lorrivel.paintmail.net.mail.AttachedFile;

import java.util.Vector;

import org.junit.Test;

/**
 * Received commands that can't be drawn are refused with a ShapeException.
 */
public class ShapesTest {

	@Test
	public void aBadLinePathIsRefused() {
		// Each command breaks one part: no Color, a Color with two values, no Width, no Path, and
		// a point with three numbers.
		assertThrows(ShapeException.class, () -> new LinePath("LinePath:Width(2):Path(1,1)-(2,2)"));
		assertThrows(ShapeException.class, () -> new LinePath("LinePath:Color(1,2):Width(2):Path(1,1)"));
		assertThrows(ShapeException.class, () -> new LinePath("LinePath:Color(1,2,3):Path(1,1)"));
		assertThrows(ShapeException.class, () -> new LinePath("LinePath:Color(1,2,3):Width(2)"));
		assertThrows(ShapeException.class, () -> new LinePath("LinePath:Color(1,2,3):Width(2):Path(1,1)-(2,2,3)"));
	}

	@Test
	public void aBadFillRectIsRefused() {
		// No Color, a two-value Color, no Rect, and a Rect with three numbers instead of four.
		assertThrows(ShapeException.class, () -> new FillRect("FillRect:Rect(1,2,3,4)"));
		assertThrows(ShapeException.class, () -> new FillRect("FillRect:Color(1,2):Rect(1,2,3,4)"));
		assertThrows(ShapeException.class, () -> new FillRect("FillRect:Color(1,2,3)"));
		assertThrows(ShapeException.class, () -> new FillRect("FillRect:Color(1,2,3):Rect(1,2,3)"));
	}

	@Test
	public void aBadPictureIsRefused() {
		Vector<AttachedFile> files = new Vector<AttachedFile>();
		// The list is still empty, so even a well-formed command fails; once 0.png is attached, a
		// different name, a missing Name and a three-number Rect still fail.
		assertThrows(ShapeException.class, () -> new Picture("Picture:Name(0.png):Rect(0,0,1,1)", files));
		files.add(new AttachedFile("", "0.png", "AAAA"));
		assertThrows(ShapeException.class, () -> new Picture("Picture:Name(1.png):Rect(0,0,1,1)", files));
		assertThrows(ShapeException.class, () -> new Picture("Picture:Rect(0,0,1,1)", files));
		assertThrows(ShapeException.class, () -> new Picture("Picture:Name(0.png):Rect(0,0,1)", files));
	}

	@Test
	public void aClonedPictureKeepsTheAttachedImage() throws Exception {
		Vector<AttachedFile> files = new Vector<AttachedFile>();
		files.add(new AttachedFile("", "0.png", "AAAA"));
		Picture picture = new Picture("Picture:Name(0.png):Rect(0,0,1,1)", files);
		// assertSame checks identity, so the clone must hold the very same image object, not an
		// equal copy.
		assertSame(picture.image, ((Picture)picture.clone()).image);
	}
}
