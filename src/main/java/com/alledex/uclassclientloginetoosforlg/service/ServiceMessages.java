package com.alledex.uclassclientloginetoosforlg.service;

public class ServiceMessages {
    public static class ServiceEvent {
    }
}
