package me.elmefen.library;

public final class R {
}
