/*
 * Loads a serialized Mallet CRF from a file path, then either prints predicted label sequences for
 * raw strings or scores the model against a labelled file. initial must run first, because parse,
 * classify and evaluate all use the crf field. parse formats a string as one "char O" line per
 * character and hands it to classify, which prints the data alphabet and the prediction. evaluate
 * reads blank-line separated groups from a UTF-8 file and passes them to evaluateInstanceList,
 * which tallies per-label counts and prints precision, recall, F1 and their macro average.
 */
package com.cylatra.tm.topic;

import cc.mallet.fst.CRF;
import cc.mallet.fst.Transducer;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.iterator.ArrayIterator;
import cc.mallet.pipe.iterator.LineGroupIterator;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.MatrixOps;
import cc.mallet.types.Sequence;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CRF_classify {

	InstanceList test;
	CRF crf;
	String doc;

	public static void main(String[] args) throws IOException,
			ClassNotFoundException {

		CRF_classify c = new CRF_classify();
		// The model path comes from the first argument, with a fixed fallback path.
		c.initial(args.length > 0 ? args[0] : "D:\\simpletaggerModel_trilabel_OverFitting");
		c.parse("靠北機掰幹幹幹幹幹幹幹幹幹幹幹幹幹幹幹這家店東西真是好吃");
	}

	/**
	 * Every character gets " O" and a newline: "ab" becomes "a O\nb O\n".
	 */
	public void parse(String doc) {
		StringBuffer sv = new StringBuffer();
		for (int i = 0; i < doc.length(); i++) {

			sv.append(doc.charAt(i));
			sv.append(" O\n");
		}
		this.doc = sv.toString();

		try {
			classify(new String[] { this.doc });

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void initial(String modelpath) throws IOException,
			ClassNotFoundException {
		FileInputStream fis = new FileInputStream(modelpath);
		ObjectInputStream ois = new ObjectInputStream(fis);
		crf = (CRF) ois.readObject();
	}

	/**
	 * Each call rebuilds the test field from the given strings; target processing is on so the
	 * label column is read, though only the prediction is printed.
	 */
	public void classify(String[] doc) throws FileNotFoundException,
			UnsupportedEncodingException {

		Pipe p = crf.getInputPipe();
		p.setTargetProcessing(true);
		test = new InstanceList(p);

		test.addThruPipe(new ArrayIterator(doc));

		for (int i = 0; i < test.size(); i++) {
			Instance instance = test.get(i);
			Sequence input = (Sequence) instance.getData();

			System.out.println(instance.getDataAlphabet());
			Sequence predOutput = crf.transduce(input);

			System.out.println(predOutput);

		}
	}

	// reads blank-line separated sequences from a UTF-8 file and prints per-label scores
	void evaluate(String filename) throws FileNotFoundException,
			UnsupportedEncodingException {

		Pipe p = crf.getInputPipe();
		p.setTargetProcessing(true);
		test = new InstanceList(p);
		// Each group of lines between blank lines becomes one instance, and the true flag drops
		// the blank boundary lines themselves.
		test.addThruPipe(new LineGroupIterator(new BufferedReader(
				new InputStreamReader(new FileInputStream(filename), "utf8")),
				Pattern.compile("^\\s*$"), true));
		evaluateInstanceList(crf, test, "testcase");
	}

	void evaluateInstanceList(Transducer model, InstanceList data,
			String description) {
		Alphabet dict = model.getInputPipe().getTargetAlphabet();

		int numLabels = dict.size();
		int[] numCorrectTokens;
		int[] numPredTokens;
		int[] numTrueTokens;
		numCorrectTokens = new int[numLabels];
		numPredTokens = new int[numLabels];
		numTrueTokens = new int[numLabels];

		System.out.println("Per-class results for " + description);
		for (int i = 0; i < data.size(); i++) {
			Instance instance = data.get(i);
			Sequence input = (Sequence) instance.getData();
			Sequence trueOutput = (Sequence) instance.getTarget();
			// These asserts run only when assertions are enabled with -ea.
			assert (input.size() == trueOutput.size());
			Sequence predOutput = model.transduce(input);
			assert (predOutput.size() == trueOutput.size());
			// A token counts as true for its gold label and as predicted for its predicted label;
			// it counts as correct for the gold label only when both agree.
			for (int j = 0; j < trueOutput.size(); j++) {
				int idx = dict.lookupIndex(trueOutput.get(j));
				numTrueTokens[idx]++;
				numPredTokens[dict.lookupIndex(predOutput.get(j))]++;
				if (trueOutput.get(j).equals(predOutput.get(j))) {
					numCorrectTokens[idx]++;
				}
			}
		}
		DecimalFormat f = new DecimalFormat("0.####");
		double[] allf = new double[numLabels];

		for (int i = 0; i < numLabels; i++) {
			Object label = dict.lookupObject(i);
			// Example: 3 correct out of 4 predicted and 6 true gives P 0.75, R 0.5 and F1
			// 2*0.75*0.5/1.25 = 0.6. A label that is never predicted or never present gives 0/0 =
			// NaN.
			double precision = numCorrectTokens[i] / (double) numPredTokens[i];
			double recall = numCorrectTokens[i] / (double) numTrueTokens[i];
			double f1 = 2 * precision * recall / (precision + recall);
			// A NaN F1 stays 0 in allf, so such labels pull the macro average down instead of
			// being left out of it.
			if (!Double.isNaN(f1)) {
				allf[i] = f1;
			}

			System.out.println(description + " label " + label + " P "
					+ f.format(precision) + " R " + f.format(recall) + " F1 "
					+ f.format(f1));
		}

		System.out.println("Macro-average F1 " + f.format(MatrixOps.mean(allf)));
	}

}
