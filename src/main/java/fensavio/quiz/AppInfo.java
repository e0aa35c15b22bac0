package fensavio.quiz;

/**
 * Stands for the app where its package name is wanted.
 */
public final class AppInfo
{
}
