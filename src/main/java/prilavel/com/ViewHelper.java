package prilavel.com;

// AuthCanvas only constructs it; it has nothing to do.
final class ViewHelper {
}
