package app.order.format;

public interface Converter<I, O> {
    O convert(I input);
}
