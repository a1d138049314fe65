package com.cylatra.tm.topic;

import com.cylatra.tm.util.ObjectIO;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Remakes the topic objects from the text files beside them in src/main/resources/com/cylatra/tm/topic/obj/:
 * AttPos.obj and AttNeg.obj through TopicBuilder, the four LinkedHashSet word lists, and
 * AssAttMatrix.obj, IdxSub.obj and IdxAtt.obj through OpViewTagFileTransfer's folder screen
 * (which needs a display: run it under xvfb-run). From the project root, after mvn -B -q test-compile:
 * java -cp "target/classes:target/test-classes:target/lib/*" com.cylatra.tm.topic.MakeTopicObjects
 */
public class MakeTopicObjects {

	static final String OBJ = "src/main/resources/com/cylatra/tm/topic/obj/";

	public static void main(String[] args) throws Exception {
		for (String topic : new String[] { "AttPos", "AttNeg" }) {
			new File(OBJ + topic + ".obj").delete();
			TopicBuilder builder = new TopicBuilder();
			builder.initial(OBJ + topic, OBJ + topic + ".txt", "UTF-8");
			builder.feedTrainDocument(OBJ + "att_docs", "UTF-8");
			builder.calculateIDF();
			builder.exportTermIDFMap();
		}
		for (String list : new String[] { "AttMid", "SentimentDegree", "SentimentReverse", "SentimentExclusiveReverse" }) {
			new File(OBJ + list + ".obj").delete();
			LinkedHashSet<String> set = new LinkedHashSet<String>(Files.readAllLines(Paths.get(OBJ + list + ".txt"), StandardCharsets.UTF_8));
			new ObjectIO<LinkedHashSet<String>>(OBJ + list + ".obj").writeObjectToFile(set);
		}
		for (String name : new String[] { AssociateAttitudeManager.MATRIX, AssociateAttitudeManager.IDX_SUB, AssociateAttitudeManager.IDX_ATT }) {
			new File(OBJ + name).delete();
		}
		chooseWhenShown(new File(OBJ + "opview"));
		new AssociateAttitudeManager().transferOpviewTagFiles(OBJ);
		System.exit(0);
	}

	/**
	 * Picks folder in the next folder screen that opens, as a person would, and approves it; a
	 * null folder cancels the screen.
	 */
	static void chooseWhenShown(final File folder) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 600; i++) {
					for (Window window : Window.getWindows()) {
						final JFileChooser chooser = window instanceof JDialog && window.isShowing() ? find(window) : null;
						if (chooser != null) {
							// clicks again while the screen stays open: a click that comes before the
							// screen waits for input can be lost
							while (window.isShowing()) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										if (folder == null) {
											chooser.cancelSelection();
											return;
										}
										chooser.setSelectedFile(folder.getAbsoluteFile());
										chooser.approveSelection();
									}
								});
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									return;
								}
							}
							return;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private static JFileChooser find(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JFileChooser)
				return (JFileChooser) component;
			if (component instanceof Container) {
				JFileChooser chooser = find((Container) component);
				if (chooser != null)
					return chooser;
			}
		}
		return null;
	}
}
