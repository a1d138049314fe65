/*
 * Tells which side a notifyAll on the shared dispatcher is meant to wake.
 */
package com.cylatra.tm.feeder;

/**
 * dataFeeder处理模式，同时只能在一种模式下(one-recivers-processing or feeder-processing)
 */
enum NotifyState {

    FOR_ONE_RECIVER, FOR_FEEDER
}
