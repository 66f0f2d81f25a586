package androidx.fragment.app;

public interface u_2 {
}
