package com.cylatra.tm.topic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;

/**
 * The libsvm model that tags a sentiment from SentimentClassifier's seven features, loaded from
 * the classpath beside the other topic models.
 */
public class SVMClassifierLIBSVM {
	private static final String MODEL = "/com/cylatra/tm/topic/obj/SentimentTag.model";
	private svm_model model;

	public SVMClassifierLIBSVM() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(SVMClassifierLIBSVM.class.getResourceAsStream(MODEL), "UTF-8"));
		try {
			model = svm.svm_load_model(reader);
		} finally {
			reader.close();
		}
	}

	public double predict(svm_node[] features) {
		return svm.svm_predict(model, features);
	}
}
